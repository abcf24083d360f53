/*
 * Application subclass that wires up the app's managers through BaseApplication's hooks.
 * initMainProcess applies API debug config and dev switches, then sets up share, account, push,
 * crash reporting and feedback. It then registers URL and deep-link routes, hands
 * AppBootstrap.initAppServices to CallalinConfig.executeTask, and registers the foreground
 * tracker. initCommon initializes push as well, and initOtherProcess does nothing. getUserCity
 * reports the city of the last location, and getChannelName returns null.
 */
package cn.callalin.android.voyager;

import android.content.Context;
import android.support.multidex.MultiDex;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.core.config.BaseApplication;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.feedback.lib.FeedbackManager;
import cn.callalin.android.push.PushManager;
import cn.callalin.android.share.refactor.ShareManager;
import cn.callalin.android.voyager.lib.base.api.ApiConfig;
import cn.callalin.android.voyager.lib.business.dev.DevConfig;
import cn.callalin.android.voyager.lib.framework.location.LocationService;
import cn.callalin.android.voyager.lib.framework.model.VygLocation;
import cn.callalin.android.voyager.lib.framework.route.ForegroundTracker;
import cn.callalin.android.voyager.lib.framework.route.DeepLinkRouter;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.LinkedHashMap;

/**
 * Application setup. Steps in initMainProcess() run in the order written, so later managers see what earlier
 * ones applied.
 */
public class VygApplication extends BaseApplication {

    @Override
    protected void initMainProcess() {
        ApiConfig.applyDebugConfig();

        DevConfig.loadSwitches();
        ShareManager.getInstance().attach(this);
        AccountManager.init();
        PushManager.getInstance().init();
        CrashReport.initCrashReport(this);

        // FeedbackManager gets its category map and application name before init(this). The
        // LinkedHashMap keeps insertion order for categories; here it holds a single label mapped
        // to its key.
        FeedbackManager feedbackManager = FeedbackManager.getInstance();
        LinkedHashMap<String, String> labelMap = new LinkedHashMap<String, String>();
        labelMap.put("意见反馈", "yijianfankui");
        feedbackManager.setCategoryMap(labelMap);
        feedbackManager.setApplicationName(getString(R.string.product_category));
        feedbackManager.init(this);

        // Both route tables are registered before AppBootstrap's services are queued, following
        // this method's written order.
        UrlRoutes.registerRoutes();
        DeepLinkRouter.getInstance().registerRoutes();

        // Handed to CallalinConfig.executeTask rather than run inline in initMainProcess().
        CallalinConfig.executeTask(new Runnable() {
            @Override
            public void run() {
                AppBootstrap.initAppServices();
            }
        });

        ForegroundTracker.getInstance().register(this);
    }

    @Override
    protected void initOtherProcess() {

    }

    @Override
    protected void initCommon() {
        // Push is initialized here as well as in initMainProcess().
        PushManager.getInstance().init();
    }

    /** The city of the last location fix, which remote config reads add to their cache keys. */
    @Override
    public String getUserCity() {
        VygLocation location = LocationService.getInstance().getLastLocation();
        // Yields null while no location is available yet, so callers must handle a missing city.
        return location == null ? null : location.city;
    }

    @Override
    public String getChannelName() {
        return null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs in attachBaseContext after super, so classes in secondary dex
        // files can be loaded once onCreate-time code starts.
        MultiDex.install(this);
    }
}
