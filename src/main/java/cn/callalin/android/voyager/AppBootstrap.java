/*
 * Runs app-start setup in two stages. initAppServices sets up voice prompts and resets route
 * upload status right away. It then posts runDelayedInit through MainThreadUtils with a 2000 ms
 * delay, and that stage starts location, network status, sync, offline tasks, the top bar and the
 * video module in the order written. resetSession is the teardown side, called from
 * MainActivity.onDestroy: it destroys the location service and sets MsgManager.showNotifySetting
 * back to true. All members are static, so no instance state is kept.
 */
package cn.callalin.android.voyager;

import android.graphics.Color;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.MainThreadUtils;
import cn.callalin.android.voyager.lib.business.msg.MsgManager;
import cn.callalin.android.voyager.lib.business.sync.SyncManager;
import cn.callalin.android.voyager.lib.business.video.base.NvsStreamingHelper;
import cn.callalin.android.voyager.lib.business.video.base.utils.VideoResourceManager;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.location.LocationService;
import cn.callalin.android.voyager.lib.framework.route.TraceRecorder;
import cn.callalin.android.voyager.lib.framework.speech.VoicePromptManager;
import cn.callalin.android.voyager.lib.framework.task.OfflineTaskScheduler;
import cn.callalin.android.voyager.lib.framework.task.network.NetworkChangeManager;

/**
 * 应用启动时的初始化
 */
public class AppBootstrap {

    /** 延迟执行的初始化 */
    static void runDelayedInit() {
        initCoreModules();
    }

    /** 初始化语音与数据，2 秒后再执行其余初始化 */
    public static void initAppServices() {
        VoicePromptManager.getInstance().init(CallalinConfig.getContext());
        // Runs synchronously on the caller's thread, ahead of the delayed stage; VygApplication
        // calls this method from inside a CallalinConfig.executeTask runnable.
        RouteDao.getInstance().resetUploadStatus();

        MainThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                runDelayedInit();
            }
        }, 2000L);
    }

    /** 核心框架模块 */
    private static void initCoreModules() {
        // No callback is passed, so the request starts without anything waiting on its result.
        LocationService.getInstance().requestLocation(null);
        NetworkChangeManager.INSTANCE.refreshStatus();
        SyncManager.instance.register();
        OfflineTaskScheduler.onNetworkConnected();
        TraceRecorder.getInstance().logStatus("App启动");
        initTopBar();
        // Called before initVideoModule, so the streaming helper already exists when resource
        // loading is handed off to executeTask.
        NvsStreamingHelper.ensureInitialized();
        initVideoModule();
    }

    private static void initTopBar() {
        // SmartShow.init comes first so the top-bar setting below applies to an initialized
        // library: white 17 sp message text, white 14 sp action text, and dismissal when the page
        // is left.
        com.coder.zzq.smartshow.SmartShow.init(CallalinConfig.getContext());
        ((com.coder.zzq.smartshow.topbar.ITopbarSetting) com.coder.zzq.smartshow.topbar.SmartTopbar.setting().backgroundColor(Color.parseColor("#E6000000"))
                .msgTextColorRes(R.color.white)
                .msgTextSizeSp(17.0F)
                .actionColorRes(R.color.white)
                .actionSizeSp(14.0F))
                .dismissOnLeave(true);
    }

    private static void initVideoModule() {
        // Resource loading goes through CallalinConfig.executeTask instead of running inline in
        // initCoreModules.
        CallalinConfig.executeTask(new Runnable() {
            @Override
            public void run() {
                VideoResourceManager.loadResources();
            }
        });
    }

    /** 首页销毁时调用 */
    public static void resetSession() {
        // Pairs with the requestLocation call in initCoreModules.
        LocationService.getInstance().destroy();
        MsgManager.showNotifySetting = true;
    }
}
