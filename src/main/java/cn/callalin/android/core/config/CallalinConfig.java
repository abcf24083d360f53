/*
 * Process-wide static state that is set once from the Application: a local broadcast manager, a
 * 10-thread executor, a data manager, the debug flag and the host. In the main process it counts
 * live activities to detect each new launch and records first-run values. Every persisted value
 * lives in one SharedPreferences file. Most methods read these statics, so those that call
 * application.getSharedPreferences throw NullPointerException if init has not run.
 */
package cn.callalin.android.core.config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import cn.callalin.android.core.utils.AppUtils;
import cn.callalin.android.core.utils.DateUtils;
import cn.callalin.android.core.utils.DeviceUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.ProcessUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.widget.swipeback.SwipeBackManager;
import cn.callalin.android.framework.core.R;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;

public class CallalinConfig {

    public static final String TAG = CallalinConfig.class.getSimpleName();

    private static ExecutorService executor;
    private static DataManager dataManager;
    private static LocalBroadcastManager broadcastManager;

    private static Application application;
    private static ApiProvider apiClient;
    private static UserCityProvider host;

    /**
     * A weak reference lets the activity be collected; getCurrentActivity then returns null, as it
     * does before setCurrentActivity is first called.
     */
    private static WeakReference<Activity> activityRef;
    /**
     * Activities created minus destroyed; a value of 0 at creation marks the start of a new
     * launch.
     */
    private static int activityCount;

    /**
     * Stays true until init replaces it with the result of isDebugBuild.
     */
    private static boolean debuggable = true;
    private static boolean initialized;

    private static final ReentrantLock initLock = new ReentrantLock();
    private static String userAgent;

    private CallalinConfig() {
    }

    public static void init(Application application) {
        // With tryLock, a caller that finds the lock held returns at once without waiting. It may
        // therefore return before the first caller has assigned the fields below.
        if (initLock.tryLock()) {
            try {
                if (initialized) {
                    LogUtils.debug(TAG, "already initialized");
                    return;
                }
                initialized = true;
            } finally {
                initLock.unlock();
            }
        } else {
            return;
        }

        // These assignments run outside the lock, after initialized is already true, so a later
        // init call returns early and keeps these values.
        broadcastManager = LocalBroadcastManager.getInstance(application);
        executor = Executors.newFixedThreadPool(10);
        dataManager = new DrawableCache(application);
        CallalinConfig.application = application;
        CallalinConfig.debuggable = isDebugBuild(application);
        // The Application must implement UserCityProvider, or this cast throws ClassCastException.
        CallalinConfig.host = (UserCityProvider) application;

        // Each first-run getter stores its value when it is missing, so calling them here fixes
        // the first launch time and version at the first start.
        if (ProcessUtils.isMainProcess()) {
            registerLifecycleCallbacks(application);
            getFirstLaunchTime();
            getFirstVersionName();
            getFirstVersionCode();
        }

    }

    private static void registerLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Example: opening A (0 to 1) increments the launch count, opening B (1 to 2) does
                // not, and after both are destroyed, opening A again increments it.
                if (activityCount == 0) {
                    incrementLaunchCount();
                }
                activityCount++;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityCount--;
            }
        });
        application.registerActivityLifecycleCallbacks(SwipeBackManager.getInstance());
    }

    static void setCurrentActivity(Activity activity) {
        CallalinConfig.activityRef = new WeakReference<Activity>(activity);
    }

    public static Activity getCurrentActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    public static LocalBroadcastManager getBroadcastManager() {
        return broadcastManager;
    }

    /**
     * Returns null, and executeTask drops the task without running it, when init has not created
     * the executor.
     */
    public static <T> Future<T> submitTask(Callable<T> callable) {
        if (executor != null)
            return executor.submit(callable);
        return null;
    }

    public static void executeTask(Runnable runnable) {
        if (executor != null)
            executor.execute(runnable);
    }

    /**
     * Reads, adds one and writes back with apply, which saves asynchronously; a stored 4 becomes 5
     * and 5 is returned.
     */
    private static int incrementLaunchCount() {
        // Every persisted value shares the "callalinData.db" preferences file.
        SharedPreferences preferences = application.getSharedPreferences("callalinData.db", Context.MODE_PRIVATE);
        int launchCount = preferences.getInt("lc", 0) + 1;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("lc", launchCount);
        editor.apply();
        return launchCount;
    }

    /**
     * The first call creates a WebView to read the default user agent; later calls reuse the
     * cached string unless it is empty.
     */
    public static String getUserAgent() {
        if (StringUtils.isEmpty(userAgent)) {
            userAgent = new WebView(application).getSettings().getUserAgentString();
        }
        return userAgent;
    }

    public static int getLaunchCount() {
        return application.getSharedPreferences("callalinData.db", Context.MODE_PRIVATE).getInt("lc", 0);
    }

    /**
     * Returns -1 when recordLastActiveTime has never run.
     */
    public static long getLastActiveTime() {
        return application.getSharedPreferences("callalinData.db", Context.MODE_PRIVATE).getLong("lastATime", -1);
    }

    public static void recordLastActiveTime() {
        SharedPreferences.Editor editor = application.getSharedPreferences("callalinData.db", Context.MODE_PRIVATE).edit();
        editor.putLong("lastATime", System.currentTimeMillis());
        editor.apply();
    }


    /**
     * Returns -1 when recordLastPauseTime has never run.
     */
    public static long getLastPauseTime() {
        return application.getSharedPreferences("callalinData.db", Context.MODE_PRIVATE).getLong("lastPauseTime", -1);
    }

    public static void recordLastPauseTime() {
        SharedPreferences.Editor editor = application.getSharedPreferences("callalinData.db", Context.MODE_PRIVATE).edit();
        editor.putLong("lastPauseTime", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * The first call stores the current time as "yyyy-MM-dd HH:mm:ss"; every later call returns
     * that stored string.
     */
    public static String getFirstLaunchTime() {
        SharedPreferences sp = application.getSharedPreferences("callalinData.db", Context.MODE_PRIVATE);
        String firstLaunchTime = sp.getString("ft", "");
        if (StringUtils.isEmpty(firstLaunchTime)) {
            firstLaunchTime = DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("ft", firstLaunchTime);
            editor.apply();
        }
        return firstLaunchTime;
    }

    public static String getFirstVersionName() {
        SharedPreferences sp = application.getSharedPreferences("callalinData.db", Context.MODE_PRIVATE);
        String firstVersionName = sp.getString("fvn", "");
        if (StringUtils.isEmpty(firstVersionName)) {
            firstVersionName = AppUtils.getVersionName();
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("fvn", firstVersionName);
            editor.apply();
        }
        return firstVersionName;
    }

    /**
     * -1 means not stored; if DeviceUtils also returns -1, the lookup and write repeat on every
     * call.
     */
    public static int getFirstVersionCode() {
        SharedPreferences sp = application.getSharedPreferences("callalinData.db", Context.MODE_PRIVATE);
        int firstVersionCode = sp.getInt("fvc", -1);
        if (firstVersionCode == -1) {
            firstVersionCode = DeviceUtils.getVersionCode();
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("fvc", firstVersionCode);
            editor.apply();
        }
        return firstVersionCode;
    }

    /**
     * Package-private override of the value that init derives from the build type.
     */
    static void setDebuggable(boolean debuggable) {
        CallalinConfig.debuggable = debuggable;
    }

    public static boolean isDebuggable() {
        return debuggable;
    }

    public static String getPackageName() {
        Context context = getContext();
        return context != null ? context.getPackageName() : null;
    }

    public static Application getContext() {
        return application;
    }

    public static ApiProvider getApiClient() {
        return apiClient;
    }

    public static UserCityProvider getHost() {
        return host;
    }

    /**
     * True only when the build_type string resource is exactly "debug".
     */
    private static boolean isDebugBuild(Context context) {
        String buildType = context.getResources().getString(R.string.build_type);
        return buildType.equals("debug");
    }
}
