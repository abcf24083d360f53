/*
 * Hooks a page supplies to the web view client: resource interception, navigation override, error
 * handling, and whether alerts may show on another activity.
 */
package cn.callalin.android.core.webview.core;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface WebClientListener {

    WebResourceResponse shouldInterceptRequest(WebView view, String url);

    boolean shouldOverrideUrlLoading(WebView view, String url);

    boolean needShowAlertOnOtherActivity();

    boolean onReceivedError(WebView view, int errorCode, String description, String failingUrl);
}
