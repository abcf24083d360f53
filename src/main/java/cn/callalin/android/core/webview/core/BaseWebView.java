/*
 * Base WebView that passes all four constructors through and guards addJavascriptInterface against
 * a null object: a debuggable build fails fast with an exception naming the interface, while other
 * builds skip the registration silently.
 */
package cn.callalin.android.core.webview.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import cn.callalin.android.core.config.CallalinConfig;

public abstract class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object jsIObject, String name) {
        if (jsIObject == null) {
            if (CallalinConfig.isDebuggable()) {
                throw new RuntimeException("作为" + name + "的js接口的对象不能为null");
            } else {
                // The platform is never handed a null object, and the caller gets no sign that the
                // interface was not added.
                return;
            }
        }
        super.addJavascriptInterface(jsIObject, name);
    }
}
