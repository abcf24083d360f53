package cn.callalin.android.core.webview.core.page;

import cn.callalin.android.core.utils.LogUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class ProtocolMessage {
    private String event;
    private String data;

    public ProtocolMessage() {
    }

    public ProtocolMessage(String event, String data) {
        this.event = event;
        this.data = data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Builds {"callbackName": ..., "callbackData": {"event": ..., "data": ...}}. data is parsed so
     * it nests as a JSON value rather than a string (text that is not JSON stays a string), and
     * null data omits the key.
     */
    public String toCallbackJson(String callbackName) {
        JSONObject result = new JSONObject();
        JSONObject callbackData = new JSONObject();
        try {
            callbackData.put("event", event);
            if (data != null) {
                Object parsed;
                try {
                    parsed = JSON.parse(data);
                } catch (JSONException e) {
                    parsed = data;
                }
                callbackData.put("data", parsed);
            }

            result.put("callbackName", callbackName);
            result.put("callbackData", callbackData);
        } catch (JSONException e) {
            LogUtils.debug("e", e);
        }
        return result.toString();
    }
}
