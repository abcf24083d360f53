package cn.callalin.android.core.webview;

import android.app.Activity;
import android.content.Intent;

/** The screen that hosts a web page and its title bar (HtmlWebViewFragment), as WebViewController drives it. */
public interface WebViewHost {

    void closePage();

    void setUrl(String url);

    void setTitle(CharSequence title);

    void updateProgress(int progress);

    void showCloseButton();

    void hideCloseButton();

    void setOrientation(String orientation);

    Activity getHostActivity();

    void startActivityForResult(Intent intent, int requestCode);
}
