package cn.callalin.android.voyager.lib.util;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

import cn.callalin.android.core.config.CallalinConfig;

/**
 * Toasts of the voyager screens; the showing itself is core's ToastUtils. A keyed toast is shown
 * at most once within its interval.
 */
public class ToastUtils {

    private static final long THROTTLE_INTERVAL = 2000L;
    private static final Map<String, Long> lastShown = new HashMap<>();

    public static void showToast(String text) {
        cn.callalin.android.core.utils.ToastUtils.showToast(text);
    }

    public static void showToast(int textId) {
        cn.callalin.android.core.utils.ToastUtils.showToast(textId);
    }

    public static void showResourceToast(int textId, Object... args) {
        showToast(CallalinConfig.getContext().getString(textId, args));
    }

    public static synchronized void showToastWithInterval(String key, long interval, String text) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastShown.get(key);
        if (last == null || now - last >= interval) {
            lastShown.put(key, now);
            showToast(text);
        }
    }

    public static void showToastThrottled(String key, String text) {
        showToastWithInterval(key, THROTTLE_INTERVAL, text);
    }
}
