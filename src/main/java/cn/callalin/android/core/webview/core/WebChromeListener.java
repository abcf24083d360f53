/*
 * Gathers page-load events (progress, title, start, finish), navigation overrides, load and SSL
 * errors, full-screen custom views and file choosers into one listener. One implementer can then
 * receive callbacks that WebView otherwise splits between a WebViewClient and a WebChromeClient.
 * The two file-chooser methods cover both callback shapes: a single Uri and an array of Uris.
 */
package cn.callalin.android.core.webview.core;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public interface WebChromeListener {

    void onProgressChanged(WebView webView, int newProgress);

    void onReceivedTitle(String title);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    boolean shouldOverrideUrlLoading(WebView view, String url);

    boolean onReceivedError(WebView webView, int errorCode, String description, String failingUrl);

    void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError error);

    void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback);
    void onHideCustomView();
    void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture);
    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
}
