/*
 * Named group of native functions pages can call, plus helpers building the JSON strings sent
 * back. Functions sit in a map under keys from functionKey and are reached through findFunction
 * and invokeFunction; registerListener adds a name and pushes data to the page through the
 * attached CallalinWebView's ProtocolHandler. The view is held weakly, and the two-argument
 * constructor also registers the bridge with it.
 */
package cn.callalin.android.core.webview.core;

import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class JsBridge {
    private String spaceName;
    private Map<String, JsFunction> functions = new HashMap<String, JsFunction>();
    private WeakReference<CallalinWebView> webViewRef;

    public JsBridge(String spaceName) {
        if (StringUtils.isEmpty(spaceName)) {
            // An empty name is rejected as well as null.
            throw new IllegalArgumentException("spaceName must not be null.");
        }
        this.spaceName = spaceName;
    }

    public JsBridge(String spaceName, CallalinWebView webView) {
        this(spaceName);
        this.webViewRef = new WeakReference<CallalinWebView>(webView);
        // The view's ProtocolHandler must already exist, since attachBridge registers this bridge
        // with it.
        webView.attachBridge(this);
    }

    public static String buildSuccessResponse(Object data, String message) {
        JSONObject resp = new JSONObject();
        try {
            resp.put("data", data);
            resp.put("success", true);
            resp.put("message", message);
        } catch (Exception e) {
            LogUtils.logException("默认替换",e);
        }
        // Holds data, success true and message; buildErrorResponse instead sets success false and
        // adds errorCode.
        return resp.toJSONString();
    }

    public static String buildMessageResponse(String message) {
        JSONObject resp = new JSONObject();
        try {
            resp.put("success", true);
            resp.put("message", message);
        } catch (Exception e) {
            LogUtils.logException("默认替换",e);
        }
        return resp.toJSONString();
    }

    public static String buildErrorResponse(String message, int code) {
        JSONObject resp = new JSONObject();
        try {
            resp.put("success", false);
            resp.put("errorCode", code);
            resp.put("message", message);
        } catch (Exception e) {
            LogUtils.logException("默认替换",e);
        }
        return resp.toJSONString();
    }

    String getSpaceName() {
        return this.spaceName;
    }

    String invokeFunction(String functionName, Map<String, String> params) {
        JsFunction func = findFunction(functionName);
        // Returns null for unknown names and for names mapped to a null function, such as listener
        // placeholders; findFunction applies no prefix, so names must already be in key form.
        return func == null ? null : func.call(params);
    }

    JsFunction findFunction(String url) {
        return functions.get(url);
    }

    public void registerFunction(String functionName, JsFunction func) {
        if (StringUtils.isEmpty(functionName)) {
            throw new IllegalArgumentException("functionName must not be null.");
        }

        this.functions.put(functionKey(functionName), func);
    }

    /** Functions are kept under a leading "/", except in the core bridge. */
    private String functionKey(String functionName) {
        // Outside the core namespace "share" becomes "/share" and "/share" is kept; in the core
        // bridge "share" stays as is.
        if (!"core.luban.callalin.cn".equals(this.spaceName) && !functionName.startsWith("/")) {
            return "/" + functionName;
        }
        return functionName;
    }

    public void registerListener(String functionName, String responseData) {
        if (StringUtils.isEmpty(functionName)) {
            throw new IllegalArgumentException("functionName must not be null.");
        }

        if (!functions.containsKey(functionKey(functionName))) {
            // Adds a placeholder with no function and never overwrites a function already
            // registered.
            registerFunction(functionName, null);
        }

        if (responseData != null) {
            CallalinWebView wv = webViewRef.get();
            if (wv == null) {
                // Reached when the view has been garbage collected.
                throw new RuntimeException("You should use JsBridge(String spaceName, CallalinWebView webView) outside of HTML5Fragment and HTML5Activity.");
            }
            wv.getProtocolHandler().fireCallback("http://listener.luban.callalin.cn/" + functionName, responseData);
        }
    }

    void setWebView(CallalinWebView webView) {
        this.webViewRef = new WeakReference<CallalinWebView>(webView);
    }

    public interface JsFunction {
        String call(Map<String, String> params);
    }
}
