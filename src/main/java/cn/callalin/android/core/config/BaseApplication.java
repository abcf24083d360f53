/*
 * Application base that fixes the start-up order in every process. Core modules are set up first,
 * then main-process or other-process work, then common work, and last the downloaded APKs are
 * cleaned and the elapsed time is logged. onCreate is final, so subclasses hook in only through
 * the three abstract init methods and getChannelName. When the whole UI is hidden, it flushes
 * pending OortManager statistics.
 */
package cn.callalin.android.core.config;

import android.app.Application;
import android.os.Build;
import android.webkit.WebView;

import cn.callalin.android.core.AppInitializer;
import cn.callalin.android.core.CoreSetup;
import cn.callalin.android.core.callphone.PhoneCallManager;
import cn.callalin.android.core.crash.CrashHandler;
import cn.callalin.android.core.crash.CrashReporter;
import cn.callalin.android.core.glide.GlideManager;
import cn.callalin.android.core.location.LocationManager;
import cn.callalin.android.core.route.RouterFacade;
import cn.callalin.android.core.stat.oort.OortManager;
import cn.callalin.android.core.update.UpdateApkManager;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.ProcessUtils;
import cn.callalin.android.core.webview.tracker.WebViewOverrideTracker;
import cn.callalin.android.selectcity.CityNameCodeMapping;

public abstract class BaseApplication extends Application implements UserCityProvider {


    @Override
    public final void onCreate() {
        // Taken before super.onCreate so the logged duration covers the whole start-up.
        long startTime = System.currentTimeMillis();
        super.onCreate();

        initCoreModules();

        if (ProcessUtils.isMainProcess()) {
            // Created only in the main process, and before initMainProcess runs.
            WebViewOverrideTracker.getInstance();

            initMainProcess();

            // 上传远程配置的key的次数
            RemoteKeyCounter.uploadKeyCounts();
        } else {
            initOtherProcess();

            // Runs after initOtherProcess. WebView.setDataDirectorySuffix has to be called before
            // any WebView is used in the process.
            setWebViewDirectorySuffix();
        }

        /**
         * 不论是主进程，还是子进程都会执行此方法
         */
        initCommon();

        /**
         * 删除下载的apk
         */
        UpdateApkManager.cleanDownloadedApks();

        long endTime = System.currentTimeMillis();
        LogUtils.debug("jdoe", "Application.create: " + (endTime - startTime) + "ms");
    }

    /**
     *
     * 设置WebView目录后缀，避免多进程下使用WebView产生异常
     *
     * Android 9.0 WebView不允许在多个进程下使用同一个目录
     */
    private void setWebViewDirectorySuffix() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = ProcessUtils.getProcessName();
            if (processName != null) {
                // The suffix is the text after the last colon: a process named "app:push" gives
                // "push". A name without a colon is used whole.
                String[] temps = processName.split(":");
                WebView.setDataDirectorySuffix(temps[temps.length - 1]);
            }
        }
    }

    protected abstract void initMainProcess();
    protected abstract void initOtherProcess();
    protected abstract void initCommon();

    /** The app's distribution channel name, or null. */
    public abstract String getChannelName();

    /**
     * 初始化核心模块
     */
    private void initCoreModules() {
        // RouterFacade comes first. ProcessUtils is updated before anything below asks
        // isMainProcess. CallalinConfig is set up before RemoteConfigManager, whose cache reads
        // CallalinConfig.getContext in its constructor.
        RouterFacade.init(this);
        ProcessUtils.updateProcessInfo(this);
        LocationManager.init(this);
        AppInitializer.init(this);
        CallalinConfig.init(this);
        GlideManager.init();
        installCrashHandler();
        CoreSetup.setup();
        CityNameCodeMapping.init();

        // 远程配置的变量
        RemoteConfigManager.getInstance();

        if (ProcessUtils.isMainProcess()) {
            // Ends any call PhoneCallManager still holds when the main process starts.
            PhoneCallManager.getInstance().endCall();
        }
    }

    /**
     * Only the main process installs CrashHandler. The handler that was the default before is
     * passed to it, so it stays reachable from there.
     */
    private void installCrashHandler() {
        if (ProcessUtils.isMainProcess()) {
            Thread.UncaughtExceptionHandler defHandler = Thread.getDefaultUncaughtExceptionHandler();
            CrashHandler crashHandler = new CrashHandler(this, new CrashReporter(this), defHandler);
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN is delivered when all of the app's UI has gone out of view.
        if (level == Application.TRIM_MEMORY_UI_HIDDEN) {
            // 前台应用退到后台，主动触发上传
            if (OortManager.getInstance() != null) {
                OortManager.getInstance().flush();
                LogUtils.debug(BaseApplication.class.getName(), "手动触发上传");
            }
        }

    }
}
