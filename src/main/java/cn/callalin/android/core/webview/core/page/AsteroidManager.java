/*
 * Keeps downloaded web applets on disk, one directory per content hash under the app's files dir,
 * and keeps the current hash per host in a SharedPreferences file that is copied into memory at
 * construction. Opening a URL starts a WebViewPage at once and queues an update check on a single
 * background thread. The check matches the URL host to a known applet and asks the server whether
 * the stored hash is stale. If so, the new archive is downloaded, unzipped into its hash
 * directory, the old directory is removed and the new hash is saved. An image interceptor serves
 * cached files back to the web view.
 */
package cn.callalin.android.core.webview.core.page;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import cn.callalin.android.core.api.BaseApiClient;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.ui.page.PageActivity;
import cn.callalin.android.core.ui.page.PageAppConfig;
import cn.callalin.android.core.utils.FileUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.webview.client.InterceptorRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AsteroidManager {

    /**
     * Eager singleton: the constructor reads preferences and registers the interceptor, so
     * CallalinConfig must already hold a context when this class is first touched.
     */
    private static final AsteroidManager INSTANCE = new AsteroidManager();

    /**
     * Gives each download its own temp file name (temp_1, temp_2, ...) in the cache dir, so
     * concurrent or repeated downloads never share a file.
     */
    private AtomicInteger tempFileCounter = new AtomicInteger();

    /**
     * Host to hash map; synchronized because getAppletPath reads it while the update thread writes
     * it in saveHash.
     */
    private Map<String, String> hashCache = Collections.synchronizedMap(new HashMap<String, String>());
    private ExecutorService executor;
    /**
     * Applets known by host; findApplet scans this set. AppletInfo equality uses only appId, so
     * two entries with the same appId but different hosts count as one.
     */
    private Set<AppletInfo> applets = new HashSet<>();

    /**
     * Reads the "url" query parameter of the intercepted request and looks up the cached file. It
     * decodes the file as a bitmap only to confirm it is an image and to choose the MIME type:
     * with alpha it is image/png, otherwise image/jpeg. It returns null when the file is absent,
     * does not decode, or any step throws.
     */
    private InterceptorRegistry.RequestInterceptor resourceInterceptor = new InterceptorRegistry.RequestInterceptor() {
        @Override
        public WebResourceResponse intercept(String url) {
            try {
                Uri uri = Uri.parse(url);
                File file = AsteroidResourceLoader.fetchCachedFile(uri.getQueryParameter("url"));
                if (file != null && file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (bitmap != null) {
                        String mimeType = bitmap.hasAlpha() ? "image/png" : "image/jpeg";
                        return new WebResourceResponse(mimeType, "UTF-8", new FileInputStream(file));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };

    private AsteroidManager() {
        loadHashes();
        InterceptorRegistry.getInstance()
                .registerInterceptor("image.applet.luban.callalin.cn", resourceInterceptor);

        // One worker thread with an unbounded queue runs checks one at a time in submit order.
        // With core timeout enabled, the thread ends after 10 idle minutes.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                1, 1, 10, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>()
        );
        executor.allowCoreThreadTimeOut(true);
        this.executor = executor;
    }

    /**
     * Every stored value is turned into text with String.valueOf, so non-string preference entries
     * still land in the map.
     */
    private void loadHashes() {
        SharedPreferences preferences = CallalinConfig.getContext().getSharedPreferences("asteroid", Context.MODE_PRIVATE);
        Map<String, ?> all = preferences.getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            hashCache.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    public static AsteroidManager getInstance() {
        return INSTANCE;
    }

    /**
     * A null context is rejected before any work. The check is only queued, and the page is
     * started without waiting for it to finish.
     */
    public synchronized void open(Context context, String url) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        checkUpdateAsync(url);
        PageActivity.start(context, new PageAppConfig(), WebViewPage.class, WebPageArgument.defaultConfig(url));
    }

    /**
     * With no saved hash for the host, string concatenation yields a path ending in "/null".
     */
    public String getAppletPath(String host) {
        return getAppletDir() + "/" + hashCache.get(host);
    }

    /**
     * Exceptions from checkUpdate are caught and logged inside the task, so they never propagate
     * out of the executor.
     */
    private void checkUpdateAsync(final String url) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    checkUpdate(url);
                } catch (Exception e) {
                    LogUtils.error("e", e);
                }
            }
        });
    }

    /**
     * Does nothing for a URL whose host matches no applet. The hash is saved only after
     * downloadApplet returns, so if the download or unzip throws, the stored hash and its
     * directory stay in place.
     */
    private void checkUpdate(String url) throws Exception {
        AppletInfo matchedApplet = findApplet(url);
        if (matchedApplet != null) {
            String oldHash = hashCache.get(matchedApplet.host);

            AppletCheckApi appletCheckApi = new AppletCheckApi();
            CheckResponse checkResponse = appletCheckApi.requestCheck(matchedApplet.appId, oldHash);
            if (checkResponse.isNeedUpdate()) {
                downloadApplet(checkResponse.getUrl(), checkResponse.getHash(), oldHash);
                saveHash(matchedApplet.host, checkResponse.getHash());
            }
        }
    }

    /**
     * Returns the first applet whose host equals the URL host, or null if none matches or parsing
     * throws. TextUtils.equals treats two nulls as equal, so a URL without a host matches an
     * applet whose host is null.
     */
    private AppletInfo findApplet(String url) {
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            for (AppletInfo applet : applets) {
                if (TextUtils.equals(host, applet.getHost())) {
                    return applet;
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    /**
     * The archive goes to a temp file and is unzipped into a directory named by the new hash. Then
     * the temp file is deleted, and last the old hash's directory. getAppletDir runs first within
     * the expression and creates the parent, so a one-level mkdir is enough here.
     */
    private void downloadApplet(String url, String hash, String oldHash) throws IOException {
        Context context = CallalinConfig.getContext();
        File tempFile = new File(context.getCacheDir(), "temp_" + tempFileCounter.incrementAndGet());
        FileUtils.downloadFile(url, tempFile, hash);
        File hashDir = new File(getAppletDir() + "/" + hash);
        if (!hashDir.exists()) {
            hashDir.mkdir();
        }
        FileUtils.unzip(tempFile, hashDir);
        FileUtils.deleteRecursively(tempFile);
        FileUtils.deleteRecursively(new File(getAppletDir() + "/" + oldHash));
    }

    /**
     * commit writes synchronously and reports success; the cache is updated only on success, so
     * memory never holds a hash that is missing from disk.
     */
    private void saveHash(String host, String hash) {
        SharedPreferences preferences = CallalinConfig.getContext().getSharedPreferences("asteroid", Context.MODE_PRIVATE);
        boolean success = preferences.edit().putString(host, hash).commit();
        if (success) {
            hashCache.put(host, hash);
        }
    }

    /**
     * Creates files/asteroid on first use; every caller goes through here, so the base directory
     * exists before any child path is built.
     */
    private String getAppletDir() {
        File asteroidDir = new File(CallalinConfig.getContext().getFilesDir(), "asteroid");
        if (!asteroidDir.exists()) {
            asteroidDir.mkdir();
        }
        return asteroidDir.getAbsolutePath();
    }

    /**
     * Equality and hash use only appId; hashCode folds the upper 32 bits into the lower ones, e.g.
     * appId 5 gives 5.
     */
    private static class AppletInfo {
        private long appId;
        private String host;

        public String getHost() {
            return host;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AppletInfo that = (AppletInfo) o;
            return appId == that.appId;

        }

        @Override
        public int hashCode() {
            return (int) (appId ^ (appId >>> 32));
        }
    }

    /**
     * Check result: whether to update, where to download the archive, and the new hash that names
     * its directory.
     */
    private static class CheckResponse implements Serializable {
        private String hash;
        private String url;
        private boolean needUpdate;

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean isNeedUpdate() {
            return needUpdate;
        }

        public void setNeedUpdate(boolean needUpdate) {
            this.needUpdate = needUpdate;
        }
    }

    private static class AppletCheckApi extends BaseApiClient {
        @Override
        protected String getApiHost() {
            return "https://applet-api.example";
        }

        @Override
        protected String getAppKey() {
            return "YOUR_SIGN_KEY";
        }

        /**
         * appId and hash are put into the query as they are, without encoding, so a null hash is
         * sent as the text "null". appletVersion is fixed at 3.
         */
        public CheckResponse requestCheck(long appId, String hash) throws InternalException, ApiException, HttpException {
            return getObject("/api/open/check.htm?appId="+ appId +"&hash="+ hash +"&appletVersion=3", CheckResponse.class);
        }
    }
}
