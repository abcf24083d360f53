/*
 * Routes bridge URLs from a web page to registered JsBridge objects and queues the JSON replies
 * for the page to collect. dispatchCallback either remembers a callback for a listener URL, which
 * fireCallback later uses, or invokes a bridge at once through invokeBridge. Both paths end in
 * addCallbackData, which wraps the result with its callback name, appends it to a FIFO queue and
 * notifies the listener. Bridges must be registered by namespace before they can be invoked, and
 * pollCallback drains the queue one entry at a time.
 */
package cn.callalin.android.core.webview.core;

import android.net.Uri;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.core.webview.protocol.urls.UrlHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProtocolHandler {

    /**
     * Notified after every enqueue so the page side can poll; while null, entries simply wait in
     * the queue.
     */
    private ProtocolDataListener listener;

    /**
     * Maps a listener URL to its callback name and is created on the first listener registration;
     * a second registration for the same URL replaces the first.
     */
    private Map<String, String> callbackMap;

    private List<String> callbackQueue = new ArrayList<>();

    /**
     * Maps a namespace to its bridge; stays null until the first registerJsBridge, and while null
     * every invocation returns early.
     */
    private Map<String, JsBridge> jsBridges;


    /**
     * @return 队列中的下一条回调json，队列为空时返回null
     */
    String pollCallback() {
        // Takes from the head, so replies come out in the order addCallbackData queued them.
        return CollectionUtils.isNotEmpty(callbackQueue) ? callbackQueue.remove(0) : null;
    }

    public synchronized void dispatchCallback(String url, ProtocolContext protocolContext, String callback) {
        if (protocolContext == null) {
            return;
        }
        protocolContext.setLastCallback(callback);

        // Only listener and luban URLs are acted on; any other URL just leaves the callback
        // recorded in the context.
        if (UrlHelper.isListenerUrl(url)) { // 监听类协议，记录回调
            if (callbackMap == null) {
                callbackMap = new HashMap<>();
            }
            callbackMap.put(url, callback);
        } else if (UrlHelper.isLubanUrl(url)) { // 调用已注册的JsBridge
            // The WebView's hash code serves as the tag, so a bridge function can tell which view
            // called it.
            handleCallback(url, callback, String.valueOf(protocolContext.getWebView().hashCode()));
        }
    }

    private void handleCallback(String url, String callback, String tag) {
        // A null result (no bridges, an empty URL or callback, or no path) queues nothing, so the
        // page gets no reply.
        String value = invokeBridge(url, callback, tag);
        if (value != null) {
            addCallbackData(callback, value);
        }
    }

    public synchronized String invokeBridge(String url, String callback, String tag) {
        if (jsBridges == null) {
            return null;
        }
        String result = null;
        if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(callback)) {
            String path = Uri.parse(url).getPath();
            if (path == null) {
                LogUtils.debug("ProtocolHandler", "function name is null.You must giving a function name.");
            } else {
                // The URL host selects the bridge namespace, and the URL path selects the function
                // inside that bridge.
                String name = UrlHelper.getUrlHost(url);
                JsBridge jsBridge = jsBridges.get(name);
                if (jsBridge == null || jsBridge.findFunction(path) == null) {
                    // A missing bridge or function still produces a reply, a 404 error response,
                    // so the page callback is not left waiting.
                    result = JsBridge.buildErrorResponse("未找到：" + url, 404);
                } else {
                    // The tag travels as one more query parameter, so the function receives it
                    // alongside the page's own parameters.
                    HashMap<String, String> params = UrlHelper.parseQueryParams(url + "&___key_web_view_tag=" + tag, callback);
                    result = jsBridge.invokeFunction(path, params);
                }
            }
        }
        return result;
    }

    /**
     * Invokes a bridge function without a callback. The result is discarded, and an unknown bridge
     * or function is skipped silently instead of producing a 404 reply.
     */
    public void invokeQuietly(String url) {
        if (jsBridges != null && !StringUtils.isEmpty(url)) {
            String path = Uri.parse(url).getPath();
            if (path == null) {
                LogUtils.debug("ProtocolHandler", "function name is null.You must giving a function name.");
            } else {
                String name = UrlHelper.getUrlHost(url);
                JsBridge jsBridge = jsBridges.get(name);
                if (jsBridge != null && jsBridge.findFunction(path) != null) {
                    HashMap<String, String> params = UrlHelper.parseQueryParams(url, "");
                    jsBridge.invokeFunction(path, params);
                }
            }
        }
    }

    public void fireCallback(String url, String data) {
        if (callbackMap != null) {
            String callback = callbackMap.get(url);
            // Fires only for a URL that was registered through dispatchCallback with a non-empty
            // callback.
            if (StringUtils.isNotEmpty(callback)) {
                addCallbackData(callback, data);
            }
        }
    }


    public void addCallbackData(String callback, String data) {
        // Data in the wrong format is reported, as a toast in debug builds and a log line
        // otherwise, but it is still queued.
        if (!isSuccessJson(data)) {
            if (CallalinConfig.isDebuggable()) {
                ToastUtils.showToast("回调数据格式不对，请调用JsBridge里面的相关方法，来格式化数据。");
            } else {
                LogUtils.debug("ProtocolHandler", "回调数据格式不对，请调用JsBridge里面的相关方法，来格式化数据。");
            }
        }
        data = buildCallbackJson(callback, data);
        LogUtils.debug("ProtocolHandler", callback + " addOneCallbackData : " + data);
        callbackQueue.add(data);
        if (listener != null) {
            listener.onProtocolDataChanged();
        }
    }

    private boolean isSuccessJson(String data) {
        boolean result = false;
        try {
            // Data must be a JSON object that carries a "success" key; any parse failure counts as
            // false.
            result = JSON.parseObject(data).containsKey("success");
        } catch (Exception e) {
            // ignore
        }
        return result;
    }

    /**
     * Wraps a reply as {"callback": name, "data": text}. The data is stored as a string value, not
     * a nested object, and null is returned if building fails.
     */
    public String buildCallbackJson(String callback, String data) {
        String result = null;
        try {
            JSONObject json = new JSONObject();
            json.put("callback", callback);
            json.put("data", data);
            result = json.toString();
        } catch (Exception e) {
            LogUtils.error("默认替换", e);
        }
        return result;
    }

    void setListener(ProtocolDataListener listener) {
        this.listener = listener;
    }

    void registerJsBridge(JsBridge jsBridge) {
        if (jsBridge == null) {
            throw new IllegalArgumentException("JsBridge must not be null.");
        }
        String name = jsBridge.getSpaceName();
        if (jsBridges == null) {
            jsBridges = new HashMap<>();
        }
        // A duplicate namespace throws in debug builds; in release builds it is ignored and the
        // first bridge stays registered.
        if (jsBridges.get(name) != null) {
            if (CallalinConfig.isDebuggable()) {
                throw new IllegalArgumentException("JsBridge namespace conflict: " + name);
            }
        } else {
            jsBridges.put(name, jsBridge);
        }
    }
}
