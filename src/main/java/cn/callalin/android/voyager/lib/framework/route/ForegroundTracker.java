/*
 * Tracks whether any of the app's activities is started and tells listeners when the app moves
 * between foreground and background. Once register hooks it into the Application,
 * onActivityStarted and onActivityStopped keep a count of started activities, skipping the
 * lock-screen activity. Listeners are notified when that count rises from zero or falls back to
 * zero. A second counter absorbs the stop and start an activity goes through when it is recreated
 * for a configuration change, so a rotation sends no notice.
 */
package cn.callalin.android.voyager.lib.framework.route;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.voyager.lib.business.keepalive.LockScreenActivity;

import java.util.HashSet;
import java.util.Set;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = ForegroundTracker.class.getSimpleName();

    public static ForegroundTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static final class InstanceHolder {
        private static final ForegroundTracker INSTANCE = new ForegroundTracker();
    }

    /**
     * Counts started activities other than the lock screen; the app counts as in the foreground
     * while this is above zero.
     */
    private int startedActivityCount = 0;
    /**
     * This value is zero or negative. Each stop caused by a configuration change lowers it by one,
     * and the following start raises it back instead of touching startedActivityCount.
     */
    private int configChangeCount = 0;

    private final Set<ForegroundListener> listeners = new HashSet<>();

    private ForegroundTracker() {}

    public boolean isInForeground() {
        return startedActivityCount > 0;
    }

    /**
     * Activities started before this call are not counted, so counting begins from zero here.
     */
    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public void addListener(ForegroundListener foregroundListener) {
        if (!listeners.contains(foregroundListener)) {
            listeners.add(foregroundListener);
        }
    }

    public void removeListener(ForegroundListener foregroundListener) {
        if (CollectionUtils.isNotEmpty(listeners)) {
            if (listeners.contains(foregroundListener)) {
                listeners.remove(foregroundListener);
            }
        }
    }

    private void notifyEnterForeground() {
        LogUtils.info(TAG, "notifyEnterForeground()");
        if(CollectionUtils.isNotEmpty(listeners)) {
            for (ForegroundListener listener : listeners) {
                if (listener != null) {
                    listener.onEnterForeground();
                }
            }
        }
    }

    private void notifyEnterBackground() {
        LogUtils.info(TAG, "notifyEnterBackground()");
        if(CollectionUtils.isNotEmpty(listeners)) {
            for (ForegroundListener listener : listeners) {
                if (listener != null) {
                    listener.onEnterBackground();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // ignored
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (isLockScreen(activity)) {
            return;
        }

        LogUtils.info(TAG, "onActivityStarted()");

        // This check runs before the increment, so the notice fires on the first start after the
        // count was zero. Rotation example: the stop drops configChangeCount to -1 while
        // startedActivityCount stays 1. The new instance's start then sees 1, sends nothing, and
        // brings configChangeCount back to 0.
        if (startedActivityCount <= 0) {
            notifyEnterForeground();
        }

        if (configChangeCount < 0) {
            configChangeCount++;
        } else {
            startedActivityCount++;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // ignored
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // ignored
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (isLockScreen(activity)) {
            return;
        }

        LogUtils.info(TAG, "onActivityStopped()");

        if (activity.isChangingConfigurations()) {
            configChangeCount--;
        } else {
            startedActivityCount--;
            if (startedActivityCount <= 0) {
                notifyEnterBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // ignored
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // ignored
    }

    /**
     * Lock-screen starts and stops are skipped, so showing or hiding that screen never changes the
     * count or fires a notice.
     */
    public boolean isLockScreen(Activity activity) {
        return activity instanceof LockScreenActivity;
    }

    public interface ForegroundListener {
        void onEnterForeground();
        void onEnterBackground();
    }
}
