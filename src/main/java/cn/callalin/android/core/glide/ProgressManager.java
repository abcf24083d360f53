package cn.callalin.android.core.glide;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The download-progress listeners of image URLs, and the fan-out of progress to them. */
public class ProgressManager implements ProgressListener {

    private static final Map<String, List<ProgressListener>> listeners = new ConcurrentHashMap<>();
    static final ProgressManager INSTANCE = new ProgressManager();

    public static void addListener(String url, ProgressListener listener) {
        List<ProgressListener> list = listeners.get(url);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(url, list);
        }
        list.add(listener);
    }

    public static void removeListener(String url, ProgressListener listener) {
        List<ProgressListener> list = listeners.get(url);
        if (list != null) {
            list.remove(listener);
            if (list.isEmpty()) {
                listeners.remove(url);
            }
        }
    }

    @Override
    public void onProgress(String url, long bytesRead, long contentLength) {
        List<ProgressListener> list = listeners.get(url);
        if (list != null) {
            for (ProgressListener listener : list) {
                listener.onProgress(url, bytesRead, contentLength);
            }
        }
    }
}
