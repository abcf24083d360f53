/*
 * Shows the user's routes in three tabbed pages: own routes, collected routes and downloads. A
 * FragmentStatePagerAdapter feeds them to a ViewPager that is linked to a CustomTabLayout. The
 * toolbar's import button opens ImportRouteActivity and refreshes the own-routes page when that
 * screen returns RESULT_OK. The fragment registers on EventBus when its view is built and
 * unregisters in onDestroy. Between those two points, every TraceEvent refreshes whichever of the
 * first two pages already exist.
 */
package cn.callalin.android.voyager.lib.business.trace;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.callalin.android.core.result.ActivityResultCallback;
import cn.callalin.android.core.result.ActivityResultHelper;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.fragment.BaseLayoutFragment;
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment;
import cn.callalin.android.voyager.lib.business.trace.mine.MineTraceFragment;
import cn.callalin.android.voyager.lib.business.trace.mine.MyRouteTraceFragment;
import cn.callalin.android.voyager.lib.business.ucenter.collection.RouteCollectionFragment;
import cn.callalin.android.voyager.lib.framework.tab.CustomTabLayout;
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar;
import de.greenrobot.event.EventBus;

public class TraceListFragment extends BaseLayoutFragment {
    /**
     * Request code for the import screen; the result callback compares against it before
     * refreshing.
     */
    private static final int IMPORT_ROUTE_REQUEST_CODE = 100;

    private ViewPager viewPager;
    private CustomTabLayout tabLayout;
    private FragmentStatePagerAdapter pagerAdapter;
    /**
     * The page fragments are created lazily by the adapter and cached here, so refresh calls reach
     * the same instances the pager shows; each stays null until its page is first requested.
     */
    private MyRouteTraceFragment myRouteFragment;
    private RouteCollectionFragment collectionFragment;
    private MineTraceFragment downloadFragment;

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.vyg__common_custom_toolbar;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.vyg__trace_add_fragment;
    }

    @Override
    public void loadData() {
    }

    @Override
    public void initView(View view) {
        // Registration has to be in place before any TraceEvent can reach onEventMainThread;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);

        CommonToolBar commonToolBar = (CommonToolBar) view.findViewById(R.id.common_toolbar);
        commonToolBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        commonToolBar.setTitle("循迹列表");
        commonToolBar.setRightButton("导入", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ImportRouteActivity.class);
                // The launch goes through ActivityResultHelper bound to the current activity, so
                // the result arrives in the callback below and not in this fragment's
                // onActivityResult. ImportRouteFragment sets RESULT_OK only after a successful
                // route import, so a point import or a plain back press does not trigger a
                // refresh.
                ActivityResultHelper.from(CallalinConfig.getCurrentActivity())
                        .startActivityForResult(intent, IMPORT_ROUTE_REQUEST_CODE, new ActivityResultCallback() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                if (resultCode == Activity.RESULT_OK && requestCode == IMPORT_ROUTE_REQUEST_CODE) {
                                    myRouteFragment.refresh();
                                }
                            }
                        });
            }
        });

        pagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                VygPaginationFragment fragment;
                if (position == 0) {
                    if (myRouteFragment == null) {
                        myRouteFragment = MyRouteTraceFragment.newInstance();
                    }
                    fragment = myRouteFragment;
                } else if (position == 1) {
                    if (collectionFragment == null) {
                        collectionFragment = RouteCollectionFragment.newInstance(true);
                    }
                    fragment = collectionFragment;
                } else {
                    if (downloadFragment == null) {
                        downloadFragment = MineTraceFragment.create();
                    }
                    fragment = downloadFragment;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles follow the same positions as getItem, and any position past 2 gets an
                // empty title.
                return position == 0 ? "我的路线" : position == 1 ? "我的收藏" : position == 2 ? "我的下载" : "";
            }
        };
        viewPager = (ViewPager) view.findViewById(R.id.view_pager_router);
        // With three pages, a limit of 2 keeps every page alive once it has been created, so the
        // cached fragments are not destroyed when the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (CustomTabLayout) view.findViewById(R.id.my_tab_layout);
        tabLayout.setupWithViewPager(viewPager, null, null, 0);
    }

    /**
     * The onEventMainThread name makes EventBus deliver this on the main thread. Only the
     * own-routes and collections pages refresh, and only if they have been created; the downloads
     * page is left as it is.
     */
    public void onEventMainThread(TraceEvent event) {
        if (myRouteFragment != null) {
            myRouteFragment.refresh();
        }
        if (collectionFragment != null) {
            collectionFragment.refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getStatName() {
        return "添加循迹页";
    }
}
