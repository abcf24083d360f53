/*
 * Home screen activity with a ViewPager of four tab pages that cannot be swiped, plus a map layer.
 * It routes intents, back presses and route-recording results between them. onCreate loads the tab
 * models and builds the bottom tab and the pager. After 100 ms it creates the map fragment, shows
 * the first-time record tip and wires the recording callbacks; after another 1000 ms it handles
 * the launch intent. The map frame rests at child index 0 of rootLayout and is moved to the last
 * index to show the map; HomeMapFragment's exit callback moves it back.
 */
package cn.callalin.android.voyager.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.MainThreadUtils;
import cn.callalin.android.voyager.AppBootstrap;
import cn.callalin.android.voyager.R;
import cn.callalin.android.voyager.home.tab.BottomTabListener;
import cn.callalin.android.voyager.home.tab.BottomTabLoader;
import cn.callalin.android.voyager.home.tab.BottomTabModel;
import cn.callalin.android.voyager.home.tab.BottomTabView;
import cn.callalin.android.voyager.lib.base.BaseActivity;
import cn.callalin.android.voyager.lib.base.fragment.SafeFragment;
import cn.callalin.android.voyager.lib.business.home.Callback;
import cn.callalin.android.voyager.lib.business.home.HomeMapFragment;
import cn.callalin.android.voyager.lib.business.home.Refreshable;
import cn.callalin.android.voyager.lib.business.home.handler.MapHandleStatus;
import cn.callalin.android.voyager.lib.business.home.progress.HomeProgressManager;
import cn.callalin.android.voyager.lib.business.record2.engine.RecordEngine;
import cn.callalin.android.voyager.lib.business.record2.helper.RouteFinisher;
import cn.callalin.android.voyager.lib.business.record2.ui.RecordRouteHolder;
import cn.callalin.android.voyager.lib.business.ucenter.UserCenterFragment;
import cn.callalin.android.voyager.lib.business.ucenter.medal.MedalGuideManager;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.route.ClipboardCodeReader;
import cn.callalin.android.voyager.lib.framework.route.PageNavigator;
import cn.callalin.android.voyager.lib.framework.route.TraceRecorder;
import cn.callalin.android.voyager.lib.framework.task.network.NetworkChangeMonitor;
import cn.callalin.android.voyager.lib.framework.widget.SafeViewPager;
import cn.callalin.android.voyager.lib.util.ImmersiveConfig;
import cn.callalin.android.voyager.lib.util.PrefsUtils;
import cn.callalin.android.voyager.lib.util.StatusBarHelper;
import cn.callalin.android.voyager.lib.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/*
    首页
 */
public class MainActivity extends BaseActivity {
    private FrameLayout rootLayout;
    private FrameLayout mapFrame;
    private HomeMapFragment mapFragment;
    private BottomTabView bottomTab;
    private SafeViewPager viewPager;
    private HomePagerAdapter pagerAdapter;
    /**
     * selectedTabs holds the four tabs that size the pager; tabModels holds every loaded tab and
     * goes to the bottom tab view.
     */
    private List<BottomTabModel> selectedTabs;
    private List<BottomTabModel> tabModels;
    private RecordController recordController;
    /**
     * Its receiver is registered in onCreate and unregistered in onDestroy.
     */
    private NetworkChangeMonitor networkMonitor = new NetworkChangeMonitor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarHelper.setFullscreenFlags(getWindow());
        setContentView(R.layout.vyg__home_activity);


        rootLayout = (FrameLayout) findView(R.id.home_root_layout);
        mapFrame = (FrameLayout) findView(R.id.map_frame_layout);
        bottomTab = (BottomTabView) findViewById(R.id.bottom_tab);
        viewPager = (SafeViewPager) findViewById(R.id.view_pager);
        // With swiping off, pages change only through selectPage.
        viewPager.setScrollEnable(false);

        // One model is built per entry of the three array resources. At least five entries are
        // needed, since index 4 is read below.
        tabModels = BottomTabLoader.loadTabs(
                R.array.vyg__home_tab_icon,
                R.array.vyg__home_tab_name,
                R.array.vyg__home_tab_mono);

        // Model 2 is skipped, leaving four entries (models 0, 1, 3 and 4) that become the pager's
        // page count.
        selectedTabs = new ArrayList<>();
        selectedTabs.add(tabModels.get(0));
        selectedTabs.add(tabModels.get(1));
        selectedTabs.add(tabModels.get(3));
        selectedTabs.add(tabModels.get(4));

        if (recordController == null) {
            recordController = new RecordController();
        }

        setupBottomTab();
        setupViewPager();

        // Attached here and detached in onDestroy, so the manager holds this view only while the
        // activity is alive.
        HomeProgressManager.getInstance().attach((LinearLayout) findViewById(R.id.progressRoot));

        // 延迟初始化地图、提示与录制回调
        MainThreadUtils.postDelayed(() -> {
            // Each posted runnable checks isDestroyed because the activity may be gone when its
            // delay ends. ensureMapFragment runs before setupRecordCallbacks, whose onFinish works
            // with mapFragment.
            if (!isDestroyed()) {
                ensureMapFragment();
                showRecordTip();
                setupRecordCallbacks();
                MedalGuideManager.fetchMedal();
                // Intent handling waits a further 1000 ms, so it comes after the map setup above.
                MainThreadUtils.postDelayed(() -> {
                    if (!isDestroyed()) {
                        handleIntent(getIntent());
                    }
                }, 1000L);
            }
        }, 100L);

        // The sync keeps its own 3000 ms delay inside RecordController, separate from the posted
        // map setup.
        recordController.scheduleDelayedSync();
        incrementLaunchCount();

        networkMonitor.registerNetworkReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ClipboardCodeReader.checkClipboard("火星路线");
    }

    private void setupBottomTab() {
        bottomTab.setTabs(tabModels, new BottomTabListener() {
            @Override
            public void onTabClick(View view, BottomTabModel model) {
                // Clicking a tab opens the map with no target point.
                showMapAt(null);
            }

            @Override
            public void onTabSelected(View view, BottomTabModel model, int position) {
                selectPage(position);
            }

            @Override
            public boolean shouldIntercept(View view, BottomTabModel model, int position) {
                return false;
            }
        });
        // Posted rather than called directly, so the first tab is marked selected on a later
        // main-thread pass.
        MainThreadUtils.post(() -> bottomTab.setUISelected(0));
    }

    /**
     * 将地图移到最上层并进入地图。
     *
     * @param latLng 要定位的地点，可为 null
     */
    private void showMapAt(VygLatLng latLng) {
        // Removing and re-adding at getChildCount() moves mapFrame to the last child index, which
        // FrameLayout draws on top. For example, with three children it is removed, leaving two,
        // and is re-added at index 2.
        if (mapFrame != null) {
            rootLayout.removeView(mapFrame);
            int index = rootLayout.getChildCount();
            rootLayout.addView(mapFrame, index);
            // A tab click can arrive before the 100 ms delayed setup, so the fragment is ensured
            // before enterMap is called.
            ensureMapFragment();
            mapFragment.enterMap(latLng);
        }
    }

    private void setupViewPager() {
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), selectedTabs);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int index) {
                // The fragment is looked up in the adapter's list by the pager index, so pager
                // positions and list indices must match.
                Fragment curFragment = pagerAdapter.getFragments().get(index);
                if (curFragment instanceof Callback) {
                    ((Callback) curFragment).onLoaded();
                }
                onPageChanged(index);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // 四个 tab，对应 0-3
        viewPager.setOffscreenPageLimit(selectedTabs.size());
        // setCurrentItem on a pager already at position 0 reports no selection to the listener, so
        // page 0 is refreshed directly.
        selectPage(0);
        onPageChanged(0);
    }

    private void ensureMapFragment() {
        // Created only once, and later calls reuse it. commitAllowingStateLoss lets the
        // transaction go through even after state is saved, since callers run from delayed posts
        // and recording callbacks.
        if (mapFragment == null) {
            mapFragment = new HomeMapFragment();
            mapFragment.callback = new HomeMapFragment.HomeMapCallback() {
                @Override
                public void onMapEntered() {
                    StatusBarHelper.setStatusBarDarkText(MainActivity.this, false);
                }

                @Override
                public void onMapExitStarted() {
                    // When the map starts closing, the page under it gets its onRefresh call.
                    int index = viewPager.getCurrentItem();
                    onPageChanged(index);
                }

                @Override
                public void onMapExited() {
                    // Puts mapFrame back at index 0, beneath the other children, undoing what
                    // showMapAt did.
                    rootLayout.removeView(mapFrame);
                    rootLayout.addView(mapFrame, 0);
                }
            };

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.map_frame_layout, mapFragment);
            transaction.commitAllowingStateLoss();
        }

    }

    private void selectPage(int index) {
        // Passing false switches pages with no scroll animation.
        viewPager.setCurrentItem(index, false);
    }

    @Override
    public void onBackPressed() {
        // Back presses are consumed in this order: the first fragment whose clearItems returns
        // true, then the map, then an active recording blocks exit. Only after all of these does
        // the double-press exit check run.
        for (int i = 0, size = pagerAdapter.getFragments().size(); i < size; i++) {
            SafeFragment fragment = pagerAdapter.getFragments().get(i);
            if (fragment.clearItems()) {
                return;
            }
        }
        if (mapFragment != null && mapFragment.onBackPressed()) {
            return;
        }
        if (RecordEngine.getInstance().isRecording()) {
            ToastUtils.showToast("请先结束录制轨迹");
            return;
        }

        // The app exits only if the previous stored press was under 2000 ms ago. Presses at 10000
        // and 11500 ms exit; presses at 10000 and 12500 ms just store the new time and show the
        // hint.
        long currentMillis = System.currentTimeMillis();
        if ((currentMillis - lastBackPressTime) < 2000) {
            if (RecordEngine.getInstance().isRecording()) {
                ToastUtils.showToast("应用正在后台录轨迹");
            }
            super.onBackPressed();
        } else {
            lastBackPressTime = currentMillis;
            ToastUtils.showToast("再次点击退出应用");
        }
    }

    /**
     * Epoch milliseconds of the last back press that did not exit; it stays 0 until the first
     * press.
     */
    private long lastBackPressTime;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A running instance gets new intents here; the starting intent goes through the same
        // handling once, after the delayed setup.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Intents without extras are ignored, so a plain launch does nothing here.
        if (intent != null && intent.getExtras() != null) {
            // key_index defaults to 2, so an intent that has extras but no index opens the map.
            int index = intent.getIntExtra("key_index", 2);
            boolean mainTabScrollEnable = intent.getBooleanExtra("key_main_tab_scroll_enable", true);
            // 传入的地图点（可选）
            VygLatLng mapSearchPoint = (VygLatLng) intent.getSerializableExtra("key_map_search_point");
            if (index == 2) {
                // Tab 2 打开地图，可选传入地图定位点 key_map_search_point
                showMapAt(mapSearchPoint);
            } else if (index == 0 || index == 1) {
                selectPage(index);
            } else if (index == 41 || index == 42) {
                if (mainTabScrollEnable) {
                    selectPage(4);
                }
                // For 41 and 42, index % 10 gives 1 or 2. That value is passed to selectTab only
                // after checking that the last fragment is a UserCenterFragment.
                if (CollectionUtils.isNotEmpty(pagerAdapter.getFragments())
                        && pagerAdapter.getFragments().get(pagerAdapter.getFragments().size() - 1) instanceof UserCenterFragment) {
                    ((UserCenterFragment) pagerAdapter.getFragments().get(pagerAdapter.getFragments().size() - 1)).selectTab(index % 10);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getStatName() {
        return "首页";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        networkMonitor.unregisterNetworkReceiver();
        TraceRecorder.getInstance().logStatus("MainActivity onDestroy");
        // Destroys the location service started in AppBootstrap's delayed stage and resets its
        // shared flag.
        AppBootstrap.resetSession();

        HomeProgressManager.getInstance().detach();
        Runtime.getRuntime().gc();
    }

    @Override
    protected boolean isFitsSystemWindow() {
        return !ImmersiveConfig.isImmersive();
    }

    private void onPageChanged(int index) {
        if (pagerAdapter != null && CollectionUtils.isNotEmpty(pagerAdapter.getFragments())) {
            List<SafeFragment> fragments = pagerAdapter.getFragments();
            // An index outside the fragment list is ignored rather than throwing.
            if (index >= 0 && index < fragments.size()) {
                Fragment fragment = fragments.get(index);
                if (fragment instanceof Refreshable) {
                    ((Refreshable) fragment).onRefresh();
                }
            }
        }
    }

    private void setupRecordCallbacks() {
        RouteFinisher.RecordCallback recordCallback = new RouteFinisher.RecordCallback() {
            @Override
            public void onStart() {
                showLoadingDialog("正在保存路线", false, false, R.style.vyg_dialog_style_transparent);
            }

            @Override
            public void onSuccess() {
                hideLoading();
                ToastUtils.showToast("保存成功~");
            }

            @Override
            public void onFailure() {
                hideLoading();
                ToastUtils.showToast("保存失败~");
            }

            @Override
            public void onFinish(VygRoute firstRoute, VygRoute secondRoute, boolean saveToSdcard) {
                // firstRoute is always stored; the second slot and its flag are set only when
                // secondRoute is non-null.
                RecordRouteHolder recordHolder = new RecordRouteHolder();
                recordHolder.firstFlag = true;
                recordHolder.firstRoute = firstRoute;
                if (secondRoute != null) {
                    recordHolder.secondFlag = true;
                    recordHolder.secondRoute = secondRoute;
                }

                // The delayed setup may not have created the map fragment yet, so it is ensured
                // before setHandleStatus.
                if (mapFragment == null) {
                    ensureMapFragment();
                }
                mapFragment.setHandleStatus(MapHandleStatus.RECORD, recordHolder);
                PageNavigator.openMainTab(2);
            }

            @Override
            public void onDiscard() {
            }
        };
        // RecordController hands this callback to the route launcher and calls onFinish with the
        // routes when recording continues.
        recordController.startRecording(rootLayout, recordCallback);
    }

    private void showRecordTip() {
        // The tip is shown until its button is pressed. After that the stored flag keeps it hidden
        // on later launches.
        if (!PrefsUtils.getBoolean("key_show_record_tip_new", false)) {
            final View tipView = LayoutInflater.from(this).inflate(R.layout.vyg__home_map_tips1, rootLayout, false);
            tipView.findViewById(R.id.btnKnow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rootLayout.removeView(tipView);
                    PrefsUtils.putBoolean("key_show_record_tip_new", true);
                }
            });
            rootLayout.addView(tipView);
        }
    }

    private void incrementLaunchCount() {
        // Read-then-write of a stored counter: a stored 4 becomes 5, and a missing key counts from
        // 0 to 1.
        int count = PrefsUtils.getInt("key_launch_count", 0);
        PrefsUtils.putInt("key_launch_count", count + 1);
    }
}
