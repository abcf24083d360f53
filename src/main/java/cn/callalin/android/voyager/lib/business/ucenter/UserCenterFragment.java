/*
 * Drives the personal home page: initView binds the views, creates the presenter, registers with
 * EventBus and asks the presenter for the message count and user center data. loadContent wires
 * click handling, builds a four-page pager of child lists and registers for login, logout and
 * profile-update broadcasts. User data is fetched through loadUserInfo and painted by
 * fillUserInfo, while showLoggedOutState resets the header. The child lists report their counts
 * back through setRouteCount, setPointCount and setMomentCount, which relabel the tabs and, once
 * all three have reported, schedule one delayed scroll of the tab strip. onDestroy undoes the
 * registrations made in initView and loadContent.
 */
package cn.callalin.android.voyager.lib.business.ucenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.result.ActivityResultCallback;
import cn.callalin.android.core.result.ActivityResultHelper;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.DeviceUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.image.loader.ImageLoader;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.base.fragment.LazyLoadFragment;
import cn.callalin.android.voyager.lib.business.feedlist.banner.BannerController;
import cn.callalin.android.voyager.lib.business.feedlist.banner.BannerView;
import cn.callalin.android.voyager.lib.business.home.Callback;
import cn.callalin.android.voyager.lib.business.home.Refreshable;
import cn.callalin.android.voyager.lib.business.moment.publish.PublishButton;
import cn.callalin.android.voyager.lib.business.msg.MessageContainerFragment;
import cn.callalin.android.voyager.lib.business.msg.MessageState;
import cn.callalin.android.voyager.lib.business.route.list.RouteDownloadLauncher;
import cn.callalin.android.voyager.lib.business.trace.ImportRouteActivity;
import cn.callalin.android.voyager.lib.business.ucenter.collection.MyCollectionFragment;
import cn.callalin.android.voyager.lib.business.ucenter.medal.MedalGuideManager;
import cn.callalin.android.voyager.lib.business.ucenter.mydistance.MyDistanceFragment;
import cn.callalin.android.voyager.lib.business.ucenter.mymoment.MyMomentFragment;
import cn.callalin.android.voyager.lib.business.ucenter.profile.UserProfileActivity;
import cn.callalin.android.voyager.lib.business.ucenter.punch.PunchListFragment;
import cn.callalin.android.voyager.lib.business.ucenter.route.RouteListFragment;
import cn.callalin.android.voyager.lib.framework.event.ClearEvent;
import cn.callalin.android.voyager.lib.framework.event.FollowEvent;
import cn.callalin.android.voyager.lib.framework.event.FollowType;
import cn.callalin.android.voyager.lib.framework.event.RefreshEvent;
import cn.callalin.android.voyager.lib.framework.event.ReloadEvent;
import cn.callalin.android.voyager.lib.framework.login.AccountHelper;
import cn.callalin.android.voyager.lib.framework.login.AuthUserListenerAdapter;
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo;
import cn.callalin.android.voyager.lib.framework.route.PageNavigator;
import cn.callalin.android.voyager.lib.framework.tab.TabHighlighter;
import cn.callalin.android.voyager.lib.util.DisplayUtils;
import cn.callalin.android.voyager.lib.util.ImmersiveConfig;
import cn.callalin.android.voyager.lib.util.StatusBarHelper;
import cn.callalin.android.voyager.lib.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 个人主页
 */
public class UserCenterFragment extends LazyLoadFragment implements Callback, Refreshable {
    private AppBarLayout appBarLayout;
    private RelativeLayout topLayout;

    private BannerView bannerView;

    private ImageView settingButton; // 设置
    private ImageView msgButton;
    private TextView tabDotView; // 消息红点
    private ImageView avatarView; // 用户头像
    private View statusBarView; // fake status bar
    private ImageView editInfoButton;
    private ImageView sexIconView;
    private TextView loginButton;
    private TextView userNameView; // 用户昵称
    private TextView sloganView; // 个性签名
    private TextView followCountView;
    private TextView fansCountView;
    private LinearLayout collectLayout;
    private LinearLayout importLayout;
    private LinearLayout offlineMapLayout;
    private LinearLayout downloadLayout;

    private LinearLayout tabLayout;
    private HorizontalScrollView tabScrollView;
    private TextView distanceTab;
    private TextView routeTab;
    private TextView pointTab;
    private TextView momentTab;
    /**
     * Built in loadContent from the four tab views in pager order, so the position passed to
     * select must match the pager position.
     */
    private TabHighlighter tabSwitcher;

    private ViewPager viewPager;
    private FragmentStatePagerAdapter pagerAdapter;
    private PublishButton publishButton;

    /**
     * Created on demand by the adapter's getItem and cached here, so each stays null until the
     * pager first asks for its page.
     */
    private MyDistanceFragment distanceFragment;
    private RouteListFragment routeFragment;
    private PunchListFragment pointFragment;
    private MyMomentFragment momentFragment;
    /**
     * Each index equals both the pager position and the slot of that tab in the list handed to
     * tabSwitcher; getItem returns momentFragment for any position that matches none of the first
     * three.
     */
    private int distanceTabIndex = 0;
    private int routeTabIndex = 1;
    private int pointTabIndex = 2;
    private int momentTabIndex = 3;

    private BannerController bannerPresenter;
    private UserCenterPresenter presenter;

    /**
     * Set by setMomentCount, shifted by addMomentCount and reset to 0 on logout; a value of 0
     * shows the tab label without a number.
     */
    private int momentCount = 0;
    /**
     * Seeded from userInfo.flwCnt in fillUserInfo, then moved by one per FollowEvent without
     * reloading, until the next fillUserInfo seeds it again.
     */
    private int followCount = 0;
    /**
     * Each count setter sets its own flag; tryScrollToMoment acts only when all three are true and
     * then clears them, so the next scroll waits for a full new round of reports.
     */
    private boolean routeCountLoaded = false;
    private boolean pointCountLoaded = false;
    private boolean momentCountLoaded = false;

    @Override
    protected int getContentLayoutId() {
        return R.layout.vyg__ucenter_fragment;
    }

    @Override
    public void initView(View v) {
        // Created first because the calls at the end of this method and the click and broadcast
        // handlers all go through it.
        presenter = new UserCenterPresenter(this);

        statusBarView = v.findViewById(R.id.viewStatusBar);
        appBarLayout = (AppBarLayout) v.findViewById(R.id.appbar);
        topLayout = (RelativeLayout) v.findViewById(R.id.topRelativeLayout);
        settingButton = (ImageView) v.findViewById(R.id.img_setting);
        msgButton = (ImageView) v.findViewById(R.id.img_msg);
        tabDotView = (TextView) v.findViewById(R.id.iv_tab_dot);
        avatarView = (ImageView) v.findViewById(R.id.img_user_avatar);
        editInfoButton = (ImageView) v.findViewById(R.id.imgEditInfo);
        loginButton = (TextView) v.findViewById(R.id.tvLogin);
        userNameView = (TextView) v.findViewById(R.id.tv_2_login_user_name);
        sloganView = (TextView) v.findViewById(R.id.tvSlogan);
        sexIconView = (ImageView) v.findViewById(R.id.img_user_sex_icon);
        collectLayout = (LinearLayout) v.findViewById(R.id.layout_collect);
        importLayout = (LinearLayout) v.findViewById(R.id.layout_import);
        offlineMapLayout = (LinearLayout) v.findViewById(R.id.layout_offline_map);
        downloadLayout = (LinearLayout) v.findViewById(R.id.layout_download);

        tabScrollView = (HorizontalScrollView) v.findViewById(R.id.userHomeTabScroll);
        tabLayout = (LinearLayout) v.findViewById(R.id.layout_tab);
        distanceTab = (TextView) v.findViewById(R.id.tv_tab_distance);
        routeTab = (TextView) v.findViewById(R.id.tv_tab_route);
        pointTab = (TextView) v.findViewById(R.id.tv_tab_point);
        momentTab = (TextView) v.findViewById(R.id.tv_tab_moment);

        followCountView = (TextView) v.findViewById(R.id.tv_follow_count);
        fansCountView = (TextView) v.findViewById(R.id.tv_fans_count);
        bannerView = (BannerView) v.findViewById(R.id.banner_view);

        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        // With four pages, a limit of 3 on each side keeps every page that has been created alive
        // instead of destroying off-screen ones.
        viewPager.setOffscreenPageLimit(3);

        // Shown only while the moment page is selected; the page change listener toggles it.
        publishButton = (PublishButton) findChildView(R.id.imgPublish);

        // Paired with EventBus.getDefault().unregister(this) in onDestroy; the onEventMainThread handlers below
        // depend on this registration.
        EventBus.getDefault().register(this);

        // The listener registered here is removed by unregisterMessageListener in onDestroy.
        presenter.registerMessageListener();
        presenter.refreshMessageCount();
        presenter.refreshUserCenter();
    }

    @Override
    public boolean isLazyLoadEnabled() {
        return true;
    }

    /**
     * One listener is shared by every clickable view and dispatches by reference comparison
     * against the stored fields; the first matching branch wins.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == msgButton) { // 登录后查看消息
                // The message page is launched only from onLogin, so a logged-out user must finish
                // logging in before it opens.
                AccountHelper.requireLogin("", new AuthUserListenerAdapter() {
                    @Override
                    public void onLogin(AuthUser authUser) {
                        super.onLogin(authUser);
                        FragmentContainerActivity.PageParam pageParam = new FragmentContainerActivity.PageParam();
                        pageParam.fragmentClass(MessageContainerFragment.class.getName())
                                .stateName("我的消息");
                        FragmentContainerActivity.launch(pageParam);
                    }
                });
            } else if (v == loginButton) { // 登录
                AccountHelper.requireLogin("", new AuthUserListenerAdapter() {
                    @Override
                    public void onLogin(AuthUser authUser) {
                        super.onLogin(authUser);
                        loadUserInfo();
                    }
                });
            } else if (v == settingButton) { // 设置
                PageNavigator.openSettings();
            } else if (v == avatarView || v == userNameView) {
                // 头像或登录名字：登录后刷新用户信息
                AccountHelper.requireLogin("", new AuthUserListenerAdapter() {
                    @Override
                    public void onLogin(AuthUser authUser) {
                        super.onLogin(authUser);
                        loadUserInfo();
                    }
                });
            } else if (v == editInfoButton) { // 编辑资料
                if (AccountHelper.isLoggedIn()) {
                    UserProfileActivity.start(getActivity());
                }
            } else if (v == userNameView) {
                if (AccountHelper.isLoggedIn()) {
                    UserProfileActivity.start(getActivity());
                } else {
                    AccountHelper.requireLogin("", new AuthUserListenerAdapter() {
                        @Override
                        public void onLogin(AuthUser authUser) {
                            super.onLogin(authUser);
                            loadUserInfo();
                        }
                    });
                }
            } else if (v == collectLayout) { // 我的收藏
                FragmentContainerActivity.PageParam pageParam = new FragmentContainerActivity.PageParam();
                pageParam.showTitle(true)
                        .fragmentClass(MyCollectionFragment.class.getName())
                        .showTitleDivider(false)
                        .stateName("我的收藏");
                FragmentContainerActivity.launch(pageParam);
            } else if (v == importLayout) {
                // 导入轨迹
                Intent intent = new Intent(getActivity(), ImportRouteActivity.class);
                // The result is routed through ActivityResultHelper on the current activity with
                // request code 100; the callback checks both RESULT_OK and that code before
                // refreshing the route list, so an import that was cancelled leaves the list as it
                // was.
                ActivityResultHelper.from(CallalinConfig.getCurrentActivity())
                        .startActivityForResult(intent, 100, new ActivityResultCallback() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                if (resultCode == Activity.RESULT_OK && requestCode == 100) {
                                    routeFragment.refresh();
                                }
                            }
                        });
            } else if (v == offlineMapLayout) { // 离线地图
                PageNavigator.openOfflineMapActivity();
            } else if (v == downloadLayout) { // 我的下载
                RouteDownloadLauncher.openDownloadPage();
            } else if (v == distanceTab) { // 距离
                viewPager.setCurrentItem(distanceTabIndex, true);
            } else if (v == routeTab) { // 我的路线
                viewPager.setCurrentItem(routeTabIndex, true);
            } else if (v == pointTab) { // 我的打点
                viewPager.setCurrentItem(pointTabIndex, true);
            } else if (v == momentTab) { // 我的动态
                viewPager.setCurrentItem(momentTabIndex, true);
            } else if (v == followCountView) { // 打开关注页面
                // The follow and fans branches differ only in the final argument: 0 from the
                // follow count view, 1 from the fans count view.
                PageNavigator.openFollow(true, "", "", 0);
            } else if (v == fansCountView) { // 打开粉丝页面
                PageNavigator.openFollow(true, "", "", 1);
            }
        }
    };

    /**
     * Registered in loadContent on the CallalinConfig broadcast manager and unregistered in
     * onDestroy. Login and logout both refresh the three list children and post ClearEvent,
     * RefreshEvent and ReloadEvent; on login the message count and user info are reloaded, on
     * logout the header is reset and the presenter resets the message count. A profile update only
     * reloads user info.
     */
    private BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.callalin.android.account.ACTION_LOGINED".equals(intent.getAction())) {
                presenter.refreshMessageCount();
                loadUserInfo();
                routeFragment.refresh();
                pointFragment.refresh();
                momentFragment.refresh();
                EventBus.getDefault().post(new ClearEvent());
                EventBus.getDefault().post(new RefreshEvent());
                EventBus.getDefault().post(new ReloadEvent());
            } else if ("cn.callalin.android.account.ACTION_LOGOUT".equals(intent.getAction())) {
                showLoggedOutState();
                presenter.initMessageCount();
                routeFragment.refresh();
                pointFragment.refresh();
                momentFragment.refresh();
                EventBus.getDefault().post(new ClearEvent());
                EventBus.getDefault().post(new RefreshEvent());
                EventBus.getDefault().post(new ReloadEvent());
            } else if ("cn.callalin.android.account.ACTION_PROFILE_UPDATE".equals(intent.getAction())) {
                loadUserInfo();
            }
        }
    };

    @Override
    public void loadContent() {
        // In immersive mode the top layout is padded by the status bar height so its content sits
        // below the bar; otherwise its height becomes 188dp minus the status bar height, e.g. at
        // density 2 with a 50px bar, 376 - 50 = 326px. The cast requires the parent of topLayout
        // to be a LinearLayout.
        if (ImmersiveConfig.isEnabled()) {
            topLayout.setPadding(0, DeviceUtils.getStatusBarHeight(), 0, 0);
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
            layoutParams.height = DisplayUtils.dpToPx(188.0F) - DeviceUtils.getStatusBarHeight();
            topLayout.setLayoutParams(layoutParams);
        }

        // editInfoButton is absent from this list; it receives the listener in fillUserInfo once a
        // user is present.
        msgButton.setOnClickListener(clickListener);
        settingButton.setOnClickListener(clickListener);
        avatarView.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        userNameView.setOnClickListener(clickListener);
        collectLayout.setOnClickListener(clickListener);
        importLayout.setOnClickListener(clickListener);
        offlineMapLayout.setOnClickListener(clickListener);
        downloadLayout.setOnClickListener(clickListener);
        distanceTab.setOnClickListener(clickListener);
        routeTab.setOnClickListener(clickListener);
        pointTab.setOnClickListener(clickListener);
        momentTab.setOnClickListener(clickListener);
        followCountView.setOnClickListener(clickListener);
        fansCountView.setOnClickListener(clickListener);

        // getItem creates and caches each child; the route, point and moment lists get this
        // fragment as their count listener, which is how their totals come back through
        // setRouteCount, setPointCount and setMomentCount.
        pagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == distanceTabIndex) {
                    if (distanceFragment == null) {
                        distanceFragment = new MyDistanceFragment();
                    }
                    return distanceFragment;
                } else if (position == routeTabIndex) {
                    if (routeFragment == null) {
                        routeFragment = new RouteListFragment();
                        routeFragment.setCountListener(UserCenterFragment.this);
                    }
                    return routeFragment;
                } else if (position == pointTabIndex) {
                    if (pointFragment == null) {
                        pointFragment = new PunchListFragment();
                        pointFragment.setCountListener(UserCenterFragment.this);
                    }
                    return pointFragment;
                } else {
                    if (momentFragment == null) {
                        momentFragment = new MyMomentFragment();
                        momentFragment.setCountListener(UserCenterFragment.this);
                    }
                    return momentFragment;
                }
            }

            @Override
            public int getCount() {
                return 4;
            }
        };
        viewPager.setAdapter(pagerAdapter);

        // Attaches the page change listener that keeps the tab highlight, the tab strip scroll and
        // the publish button in step with the selected page.
        isReadyToLoad();
        loadUserInfo();

        // The order here must match distanceTabIndex through momentTabIndex, because
        // tabSwitcher.select receives pager positions.
        List<TextView> views = new ArrayList<>();
        views.add(distanceTab);
        views.add(routeTab);
        views.add(pointTab);
        views.add(momentTab);

        tabSwitcher = new TabHighlighter(views);

        // 注册跟用户登录有关的广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.callalin.android.account.ACTION_LOGINED");
        intentFilter.addAction("cn.callalin.android.account.ACTION_LOGOUT");
        intentFilter.addAction("cn.callalin.android.account.ACTION_PROFILE_UPDATE");
        // Paired with unregisterReceiver in onDestroy.
        CallalinConfig.getBroadcastManager().registerReceiver(accountReceiver, intentFilter);
    }

    private void isReadyToLoad() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // On each page change the tab is scrolled into view and highlighted, and the
                // publish button is visible only on the moment page.
                scrollTabIntoView(position);
                tabSwitcher.select(position);
                if (position == momentTabIndex) {
                    publishButton.setVisibility(View.VISIBLE);
                } else {
                    publishButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 滚动标签到可见区域
     *
     * @param position 当前选中的标签索引
     */
    private void scrollTabIntoView(int position) {
        HorizontalScrollView scrollView = tabScrollView;
        LinearLayout tabRootView = tabLayout;

        // Scrolling is considered only when the tab row is wider than the screen, and only for a
        // valid position whose tab is cut off: its right edge, measured from the scroll offset,
        // passes the screen width, or its left edge lies before the scroll offset.
        if (tabRootView.getWidth() > DisplayUtils.getScreenWidth()) {
            if (position >= 0 && position < tabRootView.getChildCount() &&
                    (tabRootView.getChildAt(position).getX() - scrollView.getScrollX() +
                            tabRootView.getChildAt(position).getWidth() > DisplayUtils.getScreenWidth() ||
                            tabRootView.getChildAt(position).getX() < scrollView.getScrollX())) {
                // The summed widths of the preceding tabs give the tab's left x. Subtracting half
                // the leftover screen width centres it, with 0 as the lower bound: screen 1080,
                // 400px tabs, position 2 gives sum 800 and (1080 - 400) / 2 = 340, so the scroll
                // is to 460 and the tab shows at 340 to 740.
                int sum = 0;
                for (int i = 0; i < position; i++) {
                    sum += tabRootView.getChildAt(i).getWidth();
                }
                scrollView.smoothScrollTo(Math.max(0, sum - (DisplayUtils.getScreenWidth() - tabRootView.getChildAt(position).getWidth()) / 2), 0);
            }
        }
    }

    /**
     * Called by EventBus on the main thread; passes the message state's enabled flag and count to
     * the badge.
     */
    public void onEventMainThread(MessageState messageState) {
        updateMsgBadge(messageState.getEnabled(), messageState.getCount());
    }

    /**
     * Any type other than FOLLOW counts as an unfollow; only the local counter changes and no user
     * info is reloaded.
     */
    public void onEventMainThread(FollowEvent event) {
        if (FollowType.FOLLOW == event.getType()) {
            followCount++;
        } else {
            followCount--;
        }
        refreshFollowCount();
    }

    /**
     * When disabled the badge is INVISIBLE, so it keeps its layout space. When enabled it shows
     * the count, "99+" for anything above 99 (e.g. 150), and empty text for 0 or a negative count,
     * which leaves a plain dot.
     */
    public void updateMsgBadge(boolean enable, int count) {
        if (enable) {
            tabDotView.setVisibility(View.VISIBLE);
            if (count > 0) {
                if (count <= 99) {
                    tabDotView.setText("" + count);
                } else {
                    tabDotView.setText("99+");
                }
            } else {
                tabDotView.setText("");
            }
        } else {
            tabDotView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the message listener from initView, the receiver from loadContent and the EventBus
        // registration.
        presenter.unregisterMessageListener();
        CallalinConfig.getBroadcastManager().unregisterReceiver(accountReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLoaded() {
        MedalGuideManager.loadCachedMedal();
    }

    @Override
    public void onRefresh() {
        StatusBarHelper.setStatusBarDarkText(getActivity(), true);
    }

    /**
     * Out-of-range indices are ignored. pagerAdapter exists only after loadContent, so this must
     * not be called before it.
     */
    public void selectTab(int index) {
        if (index < 0 || index >= pagerAdapter.getCount()) {
            return;
        }
        viewPager.setCurrentItem(index);
    }

    /**
     * Both result callbacks check isDestroyedOrDetached, since the result can arrive after the
     * fragment is gone. On success the argument is ignored and fillUserInfo reads from
     * AccountHelper. On failure the toast appears only for a logged-in user, and the name is
     * replaced with failure text only while the edit button is still GONE, meaning the header has
     * not been filled for this user. onLoggedOut does nothing; the logged-out header comes from
     * showLoggedOutState in the broadcast receiver.
     */
    private void loadUserInfo() {
        presenter.loadUserInfo(new UserCenterPresenter.UserInfoCallback() {
            @Override
            public void onUserInfoLoaded(VygUserInfo userInfo) {
                if (!isDestroyedOrDetached()) {
                    fillUserInfo();
                }
            }

            @Override
            public void onLoadFailed() {
                if (!isDestroyedOrDetached() && AccountHelper.isLoggedIn()) {
                    ToastUtils.showToast("获取用户信息失败");
                    if (editInfoButton.getVisibility() == View.GONE) {
                        userNameView.setText("获取失败");
                    }
                }
            }

            @Override
            public void onLoggedOut() {
            }
        });
    }

    /**
     * Data is read from AccountHelper, not from the callback argument. The current-user block runs
     * only when a user exists and prefers the large avatar, falling back to the regular one when
     * that is empty, with the default drawable as placeholder and error image.
     */
    private void fillUserInfo() {
        if (AccountHelper.getCurrentUser() != null) {
            String avatar = AccountHelper.getCurrentUser().getLargeAvatar();
            if (StringUtils.isEmpty(avatar)) {
                avatar = AccountHelper.getCurrentUser().getAvatar();
            }
            ImageLoader.displayImage(avatarView,
                    avatar,
                    R.drawable.vyg__user_avatar_default_2,
                    R.drawable.vyg__user_avatar_default_2,
                    null,
                    20);
            userNameView.setText(AccountHelper.getCurrentUser().getNickname());
            sloganView.setText(AccountHelper.getCurrentUser().getDescription());
            editInfoButton.setVisibility(View.VISIBLE);
            editInfoButton.setOnClickListener(clickListener);
            sexIconView.setVisibility(View.VISIBLE);

            loginButton.setVisibility(View.GONE);
        }
        // The slogan prefers userInfo.description, then the current user's description; if both
        // are empty, fixed placeholder text is shown in a different colour.
        String slogan = "";
        VygUserInfo userInfo = AccountHelper.getUserInfo();
        if (userInfo != null && StringUtils.isNotEmpty(userInfo.description)) {
            slogan = userInfo.description;
        } else if (AccountHelper.getCurrentUser() != null && StringUtils.isNotEmpty(AccountHelper.getCurrentUser().getDescription())) {
            slogan = AccountHelper.getCurrentUser().getDescription();
        }
        if (StringUtils.isEmpty(slogan)) {
            sloganView.setTextColor(Color.parseColor("#A0A9B9"));
            sloganView.setText("越野很忙，还没来得及写..");
        } else {
            sloganView.setTextColor(Color.parseColor("#ff363A3E"));
            sloganView.setText(slogan);
        }
        // Gender 1 picks the female icon and any other value the male icon. The fans and follow
        // counts change only when userInfo exists, and the fans text is written only here, never
        // by follow events.
        if (userInfo != null) {
            if (userInfo.gender == 1) {
                sexIconView.setImageResource(R.drawable.vyg__sex_femal);
            } else {
                sexIconView.setImageResource(R.drawable.vyg__sex_mal);
            }
            fansCountView.setText("|   " + userInfo.flwrCnt + "粉丝");
            followCount = userInfo.flwCnt;
            refreshFollowCount();
        }

        // 更新banner
        updateBanner(userInfo);
    }

    private void refreshFollowCount() {
        followCountView.setText(followCount + "关注   ");
    }

    /**
     * The banner is shown only when navBar has items; the controller is created on first use and
     * reused after that, and the banner is hidden otherwise.
     */
    private void updateBanner(VygUserInfo userInfo) {
        if (userInfo != null && CollectionUtils.isNotEmpty(userInfo.navBar)) {
            bannerView.setVisibility(View.VISIBLE);
            if (bannerPresenter == null) {
                bannerPresenter = new BannerController(bannerView);
            }
            bannerPresenter.setItems(userInfo.navBar);
        } else {
            bannerView.setVisibility(View.GONE);
        }
    }


    /**
     * Puts the header back to its logged-out look, re-attaches the avatar and name listeners, and
     * restores the bare tab labels, with momentCount zeroed before the moment label is redrawn.
     * The follow and fans texts are cleared.
     */
    private void showLoggedOutState() {
        loginButton.setVisibility(View.VISIBLE);
        editInfoButton.setVisibility(View.GONE);
        sexIconView.setVisibility(View.GONE);

        bannerView.setVisibility(View.GONE);

        avatarView.setImageResource(R.drawable.vyg__user_avatar_default_2);
        userNameView.setText("立即登录");

        sloganView.setText("越野很忙，还没来得及写..");
        sloganView.setTextColor(Color.parseColor("#FFA0A9B9"));

        avatarView.setOnClickListener(clickListener);
        userNameView.setOnClickListener(clickListener);

        routeTab.setText("路线");
        pointTab.setText("打点");
        momentCount = 0;
        refreshMomentTitle();

        followCountView.setText("");
        fansCountView.setText("");
    }

    /**
     * A count of 0 shows the bare label; any other value appends it in brackets, e.g. 5 becomes
     * "动态(5)", formatted with the default locale.
     */
    private void refreshMomentTitle() {
        if (momentCount == 0) {
            momentTab.setText("动态");
        } else {
            momentTab.setText(String.format(Locale.getDefault(), "动态(%d)", momentCount));
        }
    }

    @Override
    public String getStatName() {
        return "个人主页页";
    }

    /**
     * Called by the route list through its count listener. A count of 0 shows the bare label; the
     * call also marks this count as reported for tryScrollToMoment.
     */
    public void setRouteCount(int routeCount) {
        if (routeCount == 0) {
            routeTab.setText("路线");
        } else {
            routeTab.setText(String.format(Locale.getDefault(), "路线(%d)", routeCount));
        }
        routeCountLoaded = true;
        tryScrollToMoment();
    }

    /**
     * Called by the point list through its count listener; it follows the same rules as
     * setRouteCount.
     */
    public void setPointCount(int pointCount) {
        if (pointCount == 0) {
            pointTab.setText("打点");
        } else {
            pointTab.setText(String.format(Locale.getDefault(), "打点(%d)", pointCount));
        }
        pointCountLoaded = true;
        tryScrollToMoment();
    }

    /**
     * Called by the moment list; it stores the count for later use by addMomentCount and marks
     * this count as reported.
     */
    public void setMomentCount(int count) {
        this.momentCount = count;
        refreshMomentTitle();
        momentCountLoaded = true;
        tryScrollToMoment();
    }

    /**
     * Runs only after the route, point and moment counts have all arrived, in any order; e.g.
     * route, then moment, then point triggers on the point call. The 100ms delay lets the
     * relabelled tabs take their new widths before scrollTabIntoView measures them, and the scroll
     * happens only if the moment page is still current. The flags are cleared at once, so the next
     * scroll waits for three new reports.
     */
    private void tryScrollToMoment() {
        if (routeCountLoaded && pointCountLoaded && momentCountLoaded) {
            // 三个都加载完了，做一次滚动
            runIfAliveDelayed(new Runnable() {
                @Override
                public void run() {
                    if (viewPager.getCurrentItem() == momentTabIndex) {
                        scrollTabIntoView(momentTabIndex);
                    }
                }
            }, 100L);
            routeCountLoaded = false;
            pointCountLoaded = false;
            momentCountLoaded = false;
        }
    }

    /**
     * Adjusts the count without marking it as reported, so no scroll is triggered; a negative
     * delta lowers the shown number.
     */
    public void addMomentCount(int delta) {
        this.momentCount += delta;
        refreshMomentTitle();
    }
}
