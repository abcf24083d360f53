/*
 * Shared helpers for web view protocol handlers: building or filling the result JSON that bridge
 * calls return, and reading boolean flags from string parameters.
 */
package cn.callalin.android.core.webview.protocol.handler;

import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.webview.core.CallalinWebView;

import com.alibaba.fastjson.JSONObject;

public abstract class BaseProtocol {
    protected CallalinWebView webView;

    public BaseProtocol(CallalinWebView webView) {
        this.webView = webView;
    }

    /**
     * The result always carries the same four keys, e.g.
     * {"data":...,"errorCode":0,"success":true,"message":""}.
     */
    protected JSONObject buildResult(Object data, boolean success, int errorCode, String message) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("data", data);
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("success", success);
            jsonObject.put("message", message);
        } catch (Exception e) {
            LogUtils.warn("默认替换", e);
        }
        return jsonObject;
    }

    protected void fillResult(JSONObject jsonObject, Object data, boolean success, int errorCode, String message) {
        // A null target is skipped rather than throwing.
        if (jsonObject == null) {
            return;
        }
        try {
            jsonObject.put("data", data);
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("success", success);
            jsonObject.put("message", message);
        } catch (Exception e) {
            LogUtils.warn("默认替换", e);
        }
    }

    protected boolean parseBool(String value) {
        boolean bool = false;
        try {
            // Boolean.parseBoolean yields true only for "true" in any letter case, so null, "1" or
            // "yes" all read as false.
            bool = Boolean.parseBoolean(value);
        } catch (Exception e) {
            LogUtils.warn("e", e);
        }
        return bool;
    }
}
