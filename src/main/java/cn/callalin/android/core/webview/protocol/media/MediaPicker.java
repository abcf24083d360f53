package cn.callalin.android.core.webview.protocol.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.BitmapUtil;
import cn.callalin.android.core.utils.FileUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.webview.core.CallalinWebView;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns picked images into what a page can use: inline JPEG data, or album URLs that the web
 * view serves from the file (http://core.luban.album.interceptor.callalin.cn/PATH?size=BYTES);
 * and saves or decodes images that pages send as Base64 data.
 */
public class MediaPicker {

    private static final String ALBUM_HOST = "http://core.luban.album.interceptor.callalin.cn";
    private static final String DATA_PREFIX = "data:image/jpeg;base64,";

    public interface SaveCallback {
        void onResult(boolean status);
    }

    public interface ListCallback {
        void onCompressed(List<JSONObject> list);
    }

    /** Each image as {"data": JPEG data URL} of at most sizeKb kilobytes. */
    public static void compressImages(List<String> paths, int sizeKb, ListCallback callback) {
        List<JSONObject> list = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    JSONObject item = new JSONObject();
                    item.put("data", DATA_PREFIX + Base64.encodeToString(BitmapUtil.compress(bitmap, sizeKb * 1024), Base64.NO_WRAP));
                    list.add(item);
                }
            }
        }
        callback.onCompressed(list);
    }

    /** Each image as {"data": album URL, "path": file path}, served at most sizeKb kilobytes. */
    public static void compressAlbumImages(List<String> paths, CallalinWebView webView, int sizeKb, int format, ListCallback callback) {
        List<JSONObject> list = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                JSONObject item = new JSONObject();
                item.put("data", ALBUM_HOST + Uri.encode(path, "/") + "?size=" + sizeKb * 1024);
                item.put("path", path);
                list.add(item);
            }
        }
        callback.onCompressed(list);
    }

    /** Whether the text is image data (Base64 or a data URL) rather than a path or URL. */
    public static boolean isEncodedData(String data) {
        String text = data.replace("\"", "");
        return text.startsWith("data:") || !(text.startsWith("/") || text.startsWith("http") || text.startsWith("file:"));
    }

    /** Writes Base64 image data (optionally a data URL) to a file in the cache. */
    public static File decodeToFile(String data) throws IOException {
        int comma = data.indexOf(',');
        byte[] bytes = Base64.decode(data.startsWith("data:") && comma > 0 ? data.substring(comma + 1) : data, Base64.DEFAULT);
        File file = File.createTempFile("page_image", ".jpg", CallalinConfig.getContext().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** Saves image data from a page into the pictures folder. */
    public static void saveImage(String data, SaveCallback callback) {
        boolean saved = false;
        try {
            File temp = decodeToFile(data);
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (dir.isDirectory() || dir.mkdirs()) {
                File target = new File(dir, "callalin_" + System.currentTimeMillis() + ".jpg");
                FileUtils.copyFile(temp, target);
                saved = true;
                temp.delete();
            }
        } catch (Exception e) {
            LogUtils.debug("MediaPicker", e);
        }
        callback.onResult(saved);
    }
}
