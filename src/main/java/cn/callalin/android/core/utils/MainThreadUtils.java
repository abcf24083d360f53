package cn.callalin.android.core.utils;

/** Runs work on the main thread, through the main handler of ToastUtils. */
public class MainThreadUtils {

    public static void post(Runnable runnable) {
        ToastUtils.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        ToastUtils.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        ToastUtils.removeCallbacks(runnable);
    }
}
