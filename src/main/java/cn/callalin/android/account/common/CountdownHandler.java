/*
 * Counts down whole seconds by posting message 1 to itself every second: start reports the full
 * count at once, each message advances the elapsed count and reports the rest, and onFinish fires
 * at zero. The listener is held weakly; once it is gone, no further tick is scheduled.
 */
package cn.callalin.android.account.common;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class CountdownHandler extends Handler {

    private WeakReference<CountdownListener> listener;
    private int totalSeconds;
    private int elapseSeconds;

    public CountdownHandler(CountdownListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public CountdownListener getListener() {
        return listener.get();
    }

    public void start(int totalSeconds) {
        // Clears any pending tick and the elapsed count, so a second start restarts the countdown
        // instead of running two chains.
        stop();

        this.totalSeconds = totalSeconds;
        CountdownListener cl = getListener();
        if (cl != null) {
            cl.onTick(totalSeconds);
            scheduleTick();
        }
    }

    private void scheduleTick() {
        sendEmptyMessageDelayed(1, 1000);
    }

    public void stop() {
        elapseSeconds = 0;
        removeMessages(1);
    }

    @Override
    public void handleMessage(Message msg) {
        CountdownListener cl = getListener();
        if (cl != null) {
            if (msg.what == 1) {
                ++elapseSeconds;
                // With totalSeconds 3, the first two messages report 2 and 1, and the third calls
                // onFinish.
                int remainingSeconds = totalSeconds - elapseSeconds;
                if (remainingSeconds > 0) {
                    cl.onTick(remainingSeconds);
                    scheduleTick();
                } else {
                    cl.onFinish();
                }
            }
        }
    }
}
