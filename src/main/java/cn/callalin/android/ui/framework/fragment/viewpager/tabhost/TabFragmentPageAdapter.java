/*
 * Page adapter that also acts as the tab strip's tab provider, reading each page's tab from its
 * page info.
 */
package cn.callalin.android.ui.framework.fragment.viewpager.tabhost;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.ui.framework.fragment.viewpager.FragmentPageAdapter;
import cn.callalin.android.ui.framework.fragment.viewpager.PageInfo;
import cn.callalin.android.ui.framework.widget.tab.PagerSlidingTabStrip;

public class TabFragmentPageAdapter extends FragmentPageAdapter implements PagerSlidingTabStrip.TabProvider {

    @Override
    public PagerSlidingTabStrip.Tab getTab(int position) {
        if(CollectionUtils.isEmpty(pages)){
            return null;
        }
        // Out-of-range positions and pages whose info is not a TabPageInfo both give null, e.g.
        // position 3 of three pages.
        if(position >= 0 && position < pages.size()) {
            PageInfo pageInfo = pages.get(position);
            if(pageInfo instanceof TabPageInfo){
                // 返回关联的Tab
                return ((TabPageInfo) pageInfo).getTab();
            }
        }
        return null;
    }

}
