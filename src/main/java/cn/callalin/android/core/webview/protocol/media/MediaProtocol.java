package cn.callalin.android.core.webview.protocol.media;

import java.util.List;

/** A screen that can pick images or a video for a web page (PageActivity, HTML5Activity). */
public class MediaProtocol {

    public interface ImageSelectCallback {
        void onResult(List<String> paths);
    }

    public interface VideoSelectCallback {
        void onResult(String path, boolean cancelled);
    }

    public interface ImageSelectHost {
        void selectImages(ImageSelectCallback callback, int imageCount);
    }

    public interface VideoSelectHost {
        void selectVideo(VideoSelectCallback callback);
    }
}
