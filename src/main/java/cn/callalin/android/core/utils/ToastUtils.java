/*
 * Main-thread helpers built on one Handler bound to the main Looper, plus toast display routed
 * through them so that toasts can be requested from any thread.
 */
package cn.callalin.android.core.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import cn.callalin.android.core.config.CallalinConfig;

public class ToastUtils {

    /**
     * Created when the class loads. Because it uses Looper.getMainLooper, it is bound to the main
     * thread whichever thread triggers the load.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    // 执行在主线程或UI线程的Handler
    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static boolean isMainThread() {
        // Threads without a Looper get null from myLooper, so this returns false on them.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    // 在主线程执行，已在主线程时直接执行
    public static void runOnUiThread(Runnable runnable) {
        // Runs synchronously when already on the main thread; otherwise the runnable is queued and
        // runs later.
        if (isMainThread()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    public static void post(Runnable r) {
        getMainHandler().post(r);
    }

    // 执行在主线程
    public static void postDelayed(Runnable r, long delayMillis) {
        getMainHandler().postDelayed(r, delayMillis);
    }

    public static void removeCallbacks(Runnable r) {
        // Removes only pending posts of this same Runnable instance.
        getMainHandler().removeCallbacks(r);
    }

    // 吐司 短
    public static void showToast(String text) {
        showToast(text, false);
    }

    public static void showToast(int textId) {
        showToast(StringUtils.getStringById(textId));
    }

    // 吐司 长
    public static void showLongToast(String text) {
        showToast(text, true);
    }

    private static void showToast(final String text, final boolean isLong) {
        // Null or empty text shows nothing. The runnable reads CallalinConfig's context when it
        // runs, not when it is posted.
        if (!TextUtils.isEmpty(text)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CallalinConfig.getContext(), text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
