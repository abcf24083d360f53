package cn.callalin.android.message;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the message screens that the stored messages changed. Listeners run on the main thread.
 */
public class MessageNotifier {

    public interface Listener {
        void onMessagesChanged();
    }

    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public static void notifyChanged() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onMessagesChanged();
                }
            }
        });
    }
}
