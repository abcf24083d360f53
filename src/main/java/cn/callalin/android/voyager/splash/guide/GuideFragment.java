/*
 * Builds a three-page onboarding pager. The item fragments are created up front, given to a state
 * pager adapter, and matched by a row of indicator dots sized from the same list. Each page
 * selection moves the highlighted dot and asks the selected item to load its cover. The adapter
 * writes back whichever fragment instance the fragment manager actually attaches, so those later
 * calls reach a live page.
 */
package cn.callalin.android.voyager.splash.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.callalin.android.voyager.R;
import cn.callalin.android.voyager.lib.base.fragment.SafeFragment;

import java.util.ArrayList;
import java.util.List;

public class GuideFragment extends SafeFragment {
    private GuideIndicator indicator;
    private List<GuideItemFragment> guideItems;

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        indicator = new GuideIndicator((LinearLayout) rootView.findViewById(R.id.layout_indicator));
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        // With three pages, a limit of 2 keeps every page alive: from page 0, pages 1 and 2 are
        // both in range.
        viewPager.setOffscreenPageLimit(2);

        final List<GuideItemFragment> items = createGuideItems();
        viewPager.setAdapter(new GuidePagerAdapter(getChildFragmentManager(), items));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                indicator.selectIndicator(position);
                // items is the same list the adapter updates, so position reaches the attached
                // fragment.
                items.get(position).loadCover();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        indicator.createIndicators(items.size());
        viewPager.setCurrentItem(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vyg__guide_fragment;
    }

    private List<GuideItemFragment> createGuideItems() {
        // Each model's index equals its list position, and only the last model shows the button.
        guideItems = new ArrayList<>();

        guideItems.add(GuideItemFragment.newInstance(new GuideModel(0, R.drawable.vyg__guide_image_1, "热门场地", "这里有大家常去的越野圣地", false)));
        guideItems.add(GuideItemFragment.newInstance(new GuideModel(1, R.drawable.vyg__guide_image_2, "推荐路线", "老司机推荐，网罗全国越野路线", false)));
        guideItems.add(GuideItemFragment.newInstance(new GuideModel(2, R.drawable.vyg__guide_image_3, "旅行足迹", "记录路线生成精彩瞬间", true)));

        return guideItems;
    }

    private static final class GuidePagerAdapter extends FragmentStatePagerAdapter {
        private List<GuideItemFragment> items;

        public GuidePagerAdapter(FragmentManager fm, List<GuideItemFragment> items) {
            super(fm);
            this.items = items;
        }

        @Override
        public Fragment getItem(int position) {
            return items.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GuideItemFragment fragment = (GuideItemFragment) super.instantiateItem(container, position);
            // After a state restore the manager can return a re-created fragment rather than the
            // one from getItem; storing it keeps onPageSelected working on the instance in view.
            items.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return items.size();
        }
    }
}
