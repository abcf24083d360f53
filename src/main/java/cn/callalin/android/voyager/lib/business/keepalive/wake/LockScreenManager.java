/*
 * Starts and finishes a lock-screen activity through a single instance created on first use.
 * startLockScreen launches the activity in a new task from the stored context and logs any
 * failure. finishLockScreen finishes whichever activity was last passed to setActivity, which is
 * held weakly.
 */
package cn.callalin.android.voyager.lib.business.keepalive.wake;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.voyager.lib.business.keepalive.LockScreenActivity;

import java.lang.ref.WeakReference;

public class LockScreenManager {

    private static LockScreenManager instance;
    private Context context;
    /**
     * A weak reference keeps a finished activity from being held in memory; it stays null until
     * setActivity is called.
     */
    private WeakReference<Activity> activityRef;

    private LockScreenManager() {
        context = CallalinConfig.getContext();
    }

    public static LockScreenManager getInstance() {
        if (instance == null) {
            instance = new LockScreenManager();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void startLockScreen() {
        LogUtils.error("ScreenManager", "start LockScreenActivity...");
        try{
            Intent intent = new Intent(context, LockScreenActivity.class);
            // FLAG_ACTIVITY_NEW_TASK allows the launch when the stored context is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.error("ScreenManager", e.getMessage());
        }
    }

    public void finishLockScreen() {
        LogUtils.error("ScreenManager", "finish LockScreenActivity...");
        Activity activity;
        // Does nothing if no activity was set or it has been collected; otherwise the activity is
        // finished and the reference is kept.
        if (activityRef!=null && (activity = activityRef.get())!=null) {
            activity.finish();
        }
    }

}
