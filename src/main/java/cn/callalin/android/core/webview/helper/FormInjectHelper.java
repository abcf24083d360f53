package cn.callalin.android.core.webview.helper;

import cn.callalin.android.core.config.RemoteConfigManager;

/**
 * Form filling for the pages that remote config allows (webview_forminject_whitelist); added to
 * each CallalinWebView as its "callalinInject" interface. The app ships no fill script, so it
 * only follows which page is loaded.
 */
public class FormInjectHelper {

    private String whitelist;
    private String loadUrl;

    public void init() {
        whitelist = RemoteConfigManager.getInstance().getWebViewFormInjectWhitelist();
    }

    public void setLoadUrl(String url) {
        this.loadUrl = url;
    }

    public void injectPage(String url) {
        this.loadUrl = url;
    }

    public void injectResource(String url, String data) {
    }
}
