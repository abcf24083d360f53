package cn.callalin.android.ui.framework.widget.tab;

import android.view.View;

/** The tab strip over a ViewPager; its pager adapter hands it one Tab per page. */
public class PagerSlidingTabStrip {

    /** A pager adapter that gives the tab of each page. */
    public interface TabProvider {
        Tab getTab(int position);
    }

    /** One tab: the view shown for its page in the strip. */
    public static class Tab {
        private final View view;

        public Tab(View view) {
            this.view = view;
        }

        public View getView() {
            return view;
        }
    }
}
