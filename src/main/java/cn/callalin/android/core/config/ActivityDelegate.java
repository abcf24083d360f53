/*
 * Forwards an Activity's lifecycle callbacks to shared page behaviour. On create it records the
 * current activity. For classes annotated with PageLayout, it also has ViewInjector inject intent
 * extras, inflate and set the content view, bind views and click listeners, and call init methods.
 * On resume and pause it reports page start and end to StatUtils, under a name taken from the
 * StatInfoProvider. On resume it also decides whether to show an ad, using the pause and last-ad
 * times kept in CallalinConfig, ends an ongoing call and reports long stays in the background.
 */
package cn.callalin.android.core.config;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.callalin.android.core.CoreLogger;
import cn.callalin.android.core.callphone.PhoneCallManager;
import cn.callalin.android.core.annotation.PageLayout;
import cn.callalin.android.core.inject.ViewFinder;
import cn.callalin.android.core.inject.ViewInjector;
import cn.callalin.android.core.stat.oort.bridge.OortBridgeUtils;
import cn.callalin.android.core.utils.LeakMonitor;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StatUtils;
import cn.callalin.android.core.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ActivityDelegate implements ViewFinder {

    /**
     * Set only in onCreate when the class carries PageLayout; onSaveState saves injector state
     * only while this is true.
     */
    private boolean annotated;
    protected ViewInjector helper;

    protected Activity activity;
    private StatInfoProvider statProvider;

    public ActivityDelegate(Activity activity, StatInfoProvider statProvider) {
        this.activity = activity;
        this.statProvider = statProvider;

        // The injector gets this delegate as its ViewFinder, so every view it binds is looked up
        // through findView in the activity's window.
        helper = new ViewInjector(activity, Activity.class, this);
    }

    @Override
    public View findView(int id) {
        return activity.findViewById(id);
    }

    public void onCreate(Bundle savedInstanceState) {
        CallalinConfig.setCurrentActivity(activity);
        LeakMonitor.track(activity);

        // The steps below must keep their order: views can be bound only after setContentView has
        // put the inflated layout into the window that findView searches.
        if (activity.getClass().isAnnotationPresent(PageLayout.class)) {

            annotated = true;

            // 注册Activity上的注入字段
            helper.injectFields(activity.getIntent().getExtras());

            // 2. 设置contentView
            View contentView = helper.inflateView(activity.getLayoutInflater(), null, savedInstanceState);
            activity.setContentView(contentView);

            // 3. 绑定View和点击事件
            helper.bindViews();
            helper.bindClickListeners();

            // 4. 调用初始化方法
            helper.callInitMethods();
        }
    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void onResume() {
        // Set again here, not only in onCreate, so CallalinConfig points at whichever activity
        // came to the front most recently.
        CallalinConfig.setCurrentActivity(activity);
        StatUtils.onStartWithParams(activity, resolveStatName(), statProvider.getProperties());

        ApiProvider apiClient = CallalinConfig.getApiClient();
        if (apiClient != null) {
            long lastLeaveTime = CallalinConfig.getLastPauseTime();
            long lastAdTime = CallalinConfig.getLastActiveTime();
            long now = System.currentTimeMillis();

            RemoteConfigManager remoteConfigManager = RemoteConfigManager.getInstance();
            // With no remote values, both limits default to five minutes. A resume 10 minutes
            // after the last ad and 6 minutes after the last pause shows an ad (600000 > 300000
            // and 360000 > 300000). A 2-minute pause shows none.
            if (now - lastAdTime > remoteConfigManager.getAdStartupInterval()) {
                // 距上次广告超过启动间隔才可以广告
                CoreLogger.log("广告可显也");

                // A pause time of 0 or less counts as no pause recorded, so no ad is shown in that
                // case.
                if (lastLeaveTime > 0 && now - lastLeaveTime > remoteConfigManager.getMinLeaveTime()) {
                    CoreLogger.log("此时真显也");
                    // 离开时间超过最短时长，可以广告
                    CallalinConfig.recordLastActiveTime();
                    apiClient.showAd(activity);
                } else {
                    CoreLogger.log("此时不能显");
                }
            }
        }

        if (PhoneCallManager.getInstance().isCalling()) {
            // Ends a call that PhoneCallManager still reports as ongoing when the page comes back
            // to the front.
            PhoneCallManager.getInstance().endCall();
        }

        // Runs after the ad check and reads the same pause time, which onPause has not yet
        // overwritten at this point.
        reportBackgroundTime();
    }

    /**
     * Sends an event only when a pause was recorded and more than 60000 ms have passed. The
     * duration is sent in whole seconds under common.double1: 150000 ms becomes 150 through
     * integer division.
     */
    private void reportBackgroundTime() {
        long lastLeaveTime = CallalinConfig.getLastPauseTime();
        long backTime = System.currentTimeMillis() - lastLeaveTime;
        if (lastLeaveTime > 0 && backTime > 1000 * 60) {
            Map<String, Object> params = new HashMap<String, Object>();
            Map<String, Object> common = new HashMap<String, Object>();
            common.put("double1", backTime / 1000);
            params.put("common", common);
            OortBridgeUtils.onEvent("advertOort", "后台运行时间",  params, 0);
        }
    }

    public void onPause() {
        // Recorded before the stat call; the next onResume measures time away from this value.
        CallalinConfig.recordLastPauseTime();
        StatUtils.onEndWithParams(activity, resolveStatName(), statProvider.getProperties());
    }

    /**
     * When the provider gives an empty name, debuggable builds throw so the missing name shows up
     * at once. Other builds use the class's simple name plus a fixed suffix and log an error.
     */
    private String resolveStatName() {
        String statName = statProvider.getStatName();
        if (StringUtils.isEmpty(statName)) {
            if (CallalinConfig.isDebuggable()) {
                throw new RuntimeException("此Activity没有设置名字:" + statName);
            } else {
                statName = activity.getClass().getSimpleName() + "@空";
                LogUtils.error("jdoe", "此Activity没有设置名字:" + statName);
            }
        }
        return statName;
    }

    public void onRestart() {

    }

    public void onDestroyed() {

    }

    public void onPostCreate(Bundle savedInstanceState) {
        // Hands the saved bundle to the injector whether or not the class is annotated.
        helper.restoreState(savedInstanceState);
    }

    public void onSaveState(Bundle outState) {
        if (annotated) {
            helper.saveState(outState);
        }
    }
}
