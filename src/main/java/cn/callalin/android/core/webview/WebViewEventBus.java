package cn.callalin.android.core.webview;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands protocol results to the web pages that listen, tagged with the hash of the web view they are for. */
public class WebViewEventBus {

    public interface ProtocolCallbackDataListener {
        void onCallbackDataAdded(String callbackName, String callbackData, int webviewHash);
    }

    private static final WebViewEventBus INSTANCE = new WebViewEventBus();

    private final List<ProtocolCallbackDataListener> listeners = new CopyOnWriteArrayList<>();

    public static WebViewEventBus getInstance() {
        return INSTANCE;
    }

    public void registerListener(ProtocolCallbackDataListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(ProtocolCallbackDataListener listener) {
        listeners.remove(listener);
    }

    public void send(int webViewHash, String callbackName, String data) {
        for (ProtocolCallbackDataListener listener : listeners) {
            listener.onCallbackDataAdded(callbackName, data, webViewHash);
        }
    }
}
