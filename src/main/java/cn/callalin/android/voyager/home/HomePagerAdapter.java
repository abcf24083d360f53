/*
 * Pager adapter for the home screen. It builds four page fragments once in the constructor and
 * returns them by position. getCount takes its size from the tab list passed in, so that list and
 * the fragment list must line up one to one. MainActivity passes its four selected tabs and reads
 * getFragments to send back presses, refreshes and load calls to these same instances.
 */
package cn.callalin.android.voyager.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.callalin.android.voyager.home.tab.BottomTabModel;
import cn.callalin.android.voyager.lib.base.fragment.SafeFragment;
import cn.callalin.android.voyager.lib.business.challenge.list.ChallengeListFragment;
import cn.callalin.android.voyager.lib.business.circle.fragment.CircleHomeFragment;
import cn.callalin.android.voyager.lib.business.route.list.RouteListFragment;
import cn.callalin.android.voyager.lib.business.ucenter.UserCenterFragment;

import java.util.ArrayList;
import java.util.List;

public class HomePagerAdapter extends FragmentStatePagerAdapter {

    private List<BottomTabModel> tabModels;
    private List<SafeFragment> fragments;

    public HomePagerAdapter(FragmentManager fm, List<BottomTabModel> tabModels) {
        super(fm);
        this.tabModels = tabModels;
        createFragments();
    }

    private void createFragments() {
        // List order is page order: positions 0 to 3 are circle home, route list, challenge list
        // and user center. MainActivity.handleIntent expects UserCenterFragment as the last
        // element.
        fragments = new ArrayList<SafeFragment>();

        fragments.add(new CircleHomeFragment());
        fragments.add(new RouteListFragment());
        fragments.add(new ChallengeListFragment());
        fragments.add(new UserCenterFragment());
    }

    public List<SafeFragment> getFragments() {
        return fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the pre-built instance rather than a new one, so the pager shows the same
        // objects MainActivity holds through getFragments.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return tabModels.size();
    }

}
