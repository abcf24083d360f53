/*
 * Serves applet files from local storage to a WebView. The URL's host picks an applet directory
 * and its path picks a file below it. loadResponse and loadTextContent share the same path
 * resolution and the same canonical containment check. The first wraps the file in a
 * WebResourceResponse with a MIME type guessed from its name, and the second returns the file as
 * UTF-8 text. fetchCachedFile separately downloads through Glide's disk cache.
 */
package cn.callalin.android.core.webview.core.page;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.IOUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutionException;

public class AsteroidResourceLoader {

    /**
     * Returns null when the URL is empty, when the applet directory or the file is missing, or
     * when the file lies outside that directory.
     */
    static WebResourceResponse loadResponse(String url) {
        if (StringUtils.isEmpty(url)) return null;

        Uri uri = Uri.parse(url);
        String applet = AsteroidManager.getInstance().getAppletPath(uri.getHost());
        File base = new File(applet);
        if (!base.exists()) return null;

        String path = uri.getPath();
        // A directory request maps to its index page: path "/docs/" becomes "/docs/index.html".
        if (path.endsWith("/")) path += "index.html";
        File res = new File(base.getAbsolutePath() + path);
        // The check runs on the joined path, so a path such as "/../other/a.js" that climbs out of
        // the applet directory yields null even if the file exists.
        if (!res.exists() || !isInsideBase(base, res)) return null;

        WebResourceResponse response = null;
        try {
            // The open stream goes into the WebResourceResponse for the WebView to read, and UTF-8
            // is declared whatever the MIME type.
            FileInputStream stream = new FileInputStream(res);
            response = new WebResourceResponse(guessMimeType(res.getName()), "UTF-8", stream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Uses the same resolution and null cases as loadResponse, but returns the whole file decoded
     * as UTF-8.
     */
    public static String loadTextContent(String url) {
        if (StringUtils.isEmpty(url)) return null;

        Uri uri = Uri.parse(url);
        String applet = AsteroidManager.getInstance().getAppletPath(uri.getHost());
        File base = new File(applet);
        if (!base.exists()) return null;

        String path = uri.getPath();
        if (path.endsWith("/")) path += "index.html";
        File res = new File(base.getAbsolutePath() + path);
        if (!res.exists() || !isInsideBase(base, res)) return null;

        return readFileAsString(res);
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The separator is added before the prefix
     * test, so base "/data/app" accepts "/data/app/a.js" but not "/data/app2/a.js". Any
     * IOException counts as outside.
     */
    private static boolean isInsideBase(File base, File res) {
        try {
            String basePath = base.getCanonicalPath();
            String resPath = res.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return resPath.equals(basePath) || resPath.startsWith(prefix);
        } catch (IOException e) {
            LogUtils.debug("e", e);
            return false;
        }
    }

    private static String readFileAsString(File res) {
        // The buffer is sized from the file length and filled by a single read call.
        byte[] buffer = new byte[Long.valueOf(res.length()).intValue()];
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(res);
            fileInputStream.read(buffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fileInputStream);
        }

        try {
            return new String(buffer, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.debug("e", e);
            return null;
        }
    }

    /**
     * Substring tests run in order on the whole name and the first match wins. "data.json" counts
     * as JSON because "json" is tested before "js", and any name containing "htm" counts as HTML.
     * Image types need a lowercase extension at the end of the name.
     */
    private static String guessMimeType(String fileName) {
        String mime = "application/octet-stream";
        if (fileName.contains("htm")) {
            mime = "text/html";
        } else if (fileName.matches(".*\\.(png|jpg|jpeg|bmp|webp|gif|svg)")) {
            // The subtype is the extension, e.g. "logo.png" gives "image/png", except that "jpg"
            // gives "jpeg" and "svg" gives "svg+xml".
            String ext = fileName.substring(fileName.lastIndexOf('.') + 1);
            mime = "image/" + (ext.equals("jpg") ? "jpeg" : ext.equals("svg") ? "svg+xml" : ext);
        } else if (fileName.contains("json")) {
            mime = "application/json";
        } else if (fileName.contains("js")) {
            mime = "application/javascript";
        } else if (fileName.contains("css")) {
            mime = "text/css";
        } else if (fileName.contains("txt")) {
            mime = "text/plain";
        }
        return mime;
    }

    /**
     * Skips the memory cache and blocks the calling thread until Glide has the file in its disk
     * cache. A failed download surfaces from get() as an ExecutionException.
     */
    public static File fetchCachedFile(String url) throws InterruptedException, ExecutionException {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true);
        return Glide.with(CallalinConfig.getContext())
                .applyDefaultRequestOptions(options)
                .download(url)
                .submit()
                .get();
    }

    public static boolean isAsteroidUrl(String url) {
        // A substring test on the whole URL, so the marker counts wherever it appears.
        return !StringUtils.isEmpty(url) && url.contains("applets.provider.example");
    }
}
