/*
 * Carries the fields of one push message as a serializable bean so it can be passed between
 * components, and getData turns the raw dataContent string into a JSON object on demand.
 */
package cn.callalin.android.push.data;

import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class PushData implements Serializable {

    private String showUrl;
    private String pid;
    private String showAction;
    /**
     * Raw JSON text that getData parses again on every call, so a change made through
     * setDataContent shows in the next getData result.
     */
    private String dataContent; // 自定义数据内容
    private String suffix;
    private String requestId;
    private String mcUrl;

    public PushData() {
    }

    public String getShowUrl() {
        return showUrl;
    }

    public void setShowUrl(String showUrl) {
        this.showUrl = showUrl;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getShowAction() {
        return showAction;
    }

    public void setShowAction(String showAction) {
        this.showAction = showAction;
    }

    public String getDataContent() {
        return dataContent;
    }

    public void setDataContent(String dataContent) {
        this.dataContent = dataContent;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getMcUrl() {
        return mcUrl;
    }

    public void setMcUrl(String mcUrl) {
        this.mcUrl = mcUrl;
    }

    /**
     * Returns null instead of throwing when StringUtils.isEmpty reports dataContent empty or when
     * it is not a valid JSON object; for example "abc" gives null, while "{\"a\":1}" gives an
     * object with key a.
     */
    public JSONObject getData() {
        JSONObject data = null;
        if (!StringUtils.isEmpty(dataContent)) {
            try {
                data = new JSONObject(dataContent);
            } catch (Exception ex) {
                // A parse failure is only logged at debug level, and the null result is still
                // returned.
                LogUtils.debug("Exception", ex);
            }
        }
        return data;
    }
}
