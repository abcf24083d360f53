package cn.callalin.android.ui.framework.fragment.viewpager.tabhost;

import cn.callalin.android.ui.framework.fragment.viewpager.PageInfo;
import cn.callalin.android.ui.framework.widget.tab.PagerSlidingTabStrip;

/**
 * 代表可在viewPager和{@link PagerSlidingTabStrip}两个实例间公用的一个节点信息
 */
public class TabPageInfo extends PageInfo {
    /**
     * getTab(position) returns this value for the page at that position.
     */
    private PagerSlidingTabStrip.Tab tab;

    public PagerSlidingTabStrip.Tab getTab() {
        return tab;
    }
}
