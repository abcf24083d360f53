package cn.callalin.android.core.webview;

import android.app.Activity;

import cn.callalin.android.core.webview.protocol.callback.ProtocolCallbacks;

/** The web state that a page app's Activity owns, released with the Activity. */
public class WebController {

    private Activity activity;

    public WebController(Activity activity) {
        this.activity = activity;
    }

    public void destroy() {
        ProtocolCallbacks.clear();
        activity = null;
    }
}
