/*
 * Serves chosen WebView requests from local storage, keyed by URL host. One lazily created
 * registry maps each host string to a RequestInterceptor held through a WeakReference, and its
 * constructor installs two built-in interceptors. One decodes an image file and may return a
 * recompressed copy; the other streams a file resolved from a local-file URL. Each intercept call
 * returns a WebResourceResponse, or null when nothing could be served.
 */
package cn.callalin.android.core.webview.client;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import cn.callalin.android.core.utils.BitmapUtil;
import cn.callalin.android.core.utils.NumberUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.webview.protocol.urls.UrlHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class InterceptorRegistry {

    /**
     * Values are weak, so an interceptor registered from outside lives only while its caller keeps
     * a strong reference; the two defaults survive because this object's fields hold them.
     */
    private Map<String, WeakReference<RequestInterceptor>> interceptors = new HashMap<>();

    private InterceptorRegistry() {
        // Field initializers have already run, so albumInterceptor and localFileInterceptor are
        // set when this is called.
        registerDefaultInterceptors();
    }

    private static final class SingletonHolder {
        private static InterceptorRegistry instance = new InterceptorRegistry();
    }

    public static InterceptorRegistry getInstance() {
        return SingletonHolder.instance;
    }

    public void registerInterceptor(String host, RequestInterceptor interceptor) {
        if (StringUtils.isEmpty(host) || interceptor == null) {
            throw new IllegalArgumentException("host 或 requestInterceptor为空");
        }
        interceptors.put(host, new WeakReference<>(interceptor));
    }

    private void registerDefaultInterceptors() {
        // 注册默认的相册接口
        if (interceptors.get("core.luban.album.interceptor.callalin.cn") == null) {
            registerInterceptor("core.luban.album.interceptor.callalin.cn", albumInterceptor);
        }
        // 注册文件本地文件访问器
        if (interceptors.get("core.luban.local.file.interceptor.callalin.cn") == null) {
            registerInterceptor("core.luban.local.file.interceptor.callalin.cn", localFileInterceptor);
        }
    }

    /**
     * Returns the live map, so changes made through it affect later lookups.
     */
    Map<String, WeakReference<RequestInterceptor>> getInterceptors() {
        return interceptors;
    }

    public interface RequestInterceptor {
        WebResourceResponse intercept(String url);
    }

    private RequestInterceptor albumInterceptor = new RequestInterceptor() {
        @Override
        public WebResourceResponse intercept(String url) {
            WebResourceResponse response = null;
            try {
                Uri albumUri = Uri.parse(url);
                String filePath = albumUri.getPath();
                File imgFile = new File(filePath);

                if (imgFile.exists()) {
                    // Decoding confirms the file is a readable image and supplies the alpha flag;
                    // a file that fails to decode yields no response.
                    Bitmap originBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    if (originBitmap != null) {
                        byte[] bytes = null;
                        int size = NumberUtils.toInt(albumUri.getQueryParameter("size"));
                        // Only a positive size leads to BitmapUtil.compress; otherwise, or when
                        // that gives null, the original file is streamed.
                        if (size > 0) {
                            bytes = BitmapUtil.compress(originBitmap, size);
                        }
                        // The type follows the decoded bitmap's alpha, even when the untouched
                        // file is served.
                        String mimeType = originBitmap.hasAlpha()? "image/png" : "image/jpeg";
                        response = new WebResourceResponse(mimeType, "UTF-8", bytes != null ? new ByteArrayInputStream(bytes) : new FileInputStream(imgFile));
                    }
                }
            } catch (Exception e) {
                // Any failure is printed and leaves the response null.
                e.printStackTrace();
            }
            return response;
        }
    };

    private RequestInterceptor localFileInterceptor = url -> {
        WebResourceResponse response = null;
        try {
            String filePath = UrlHelper.fromLocalFileUrl(url);
            if (filePath != null) {
                File imgFile = new File(filePath);
                if (imgFile.exists()) {
                    response = new WebResourceResponse(MimeTypes.getMimeType(imgFile.getName()),
                            "UTF-8", new FileInputStream(imgFile));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    };

}
