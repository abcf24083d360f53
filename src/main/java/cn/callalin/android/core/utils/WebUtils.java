package cn.callalin.android.core.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.webview.HTML5Activity;
import cn.callalin.android.core.webview.HtmlExtraParser;

public class WebUtils {

    /** Opens url in the app's web page (HTML5Activity), its options read from the URL. */
    public static void openInWebView(Context context, String url) {
        HTML5Activity.start(context, new HtmlExtraParser(url).build().build());
    }

    public static void openUrl(Context context, String url) {
        openInWebView(context, url);
    }

    /** The system web view's user agent with the app's name and version added. */
    public static String getUserAgent() {
        return CallalinConfig.getUserAgent() + " " + AppUtils.getAppName() + "/" + AppUtils.getVersionName();
    }

    /**
     * Called when a page has loaded, for scripts the app adds to its pages. The app bundles none:
     * its bridges are the JavaScript interfaces that CallalinWebView adds.
     */
    public static void injectScripts(WebView webView, String url) {
        LogUtils.debug("WebUtils", "page loaded: " + url);
    }

    /** Stops a web view and frees it. */
    public static void clearWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.stopLoading();
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.removeAllViews();
        webView.destroy();
    }
}
