package cn.callalin.android.voyager.home.tab;

import android.view.View;

public interface BottomTabListener {

    /**
     * 拦截点击事件
     *
     * @param view view
     * @param tab  tab
     * @return true-拦截；false-不拦截，继续执行
     */
    boolean shouldIntercept(View view, BottomTabModel tab, int position);

    /**
     * postion skips the center tab: for children after it, the value is one less than the child
     * index.
     */
    void onTabSelected(View view, BottomTabModel tab, int postion);

    void onTabClick(View view, BottomTabModel tab);
}
