package cn.callalin.android.core.webview.protocol.callback;

import java.util.List;

/** Answers to a web page that asked for images or a video from the host screen. */
public class ProtocolCallbacks {

    public interface ImageCallback {
        void onImagesSelected(List<String> paths);
    }

    public interface VideoCallback {
        void onVideoSelected(String path, boolean cancelled);
    }

    /** Called when the host screen goes away; the callbacks live in the host, so nothing is kept here. */
    public static void clear() {
    }
}
