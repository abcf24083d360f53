/*
 * Serializable holder for a page's default WebPageArgument and a page string. It also has a
 * private recursive merge that overlays one JSON entry set onto another.
 */
package cn.callalin.android.core.webview.core.page;

import cn.callalin.android.core.utils.LogUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public class Config implements Serializable {

    private WebPageArgument defaultPage;

    private String page;

    public WebPageArgument getDefaultPage() {
        return defaultPage;
    }

    public void setDefaultPage(WebPageArgument page) {
        this.defaultPage = page;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    /**
     * For each key present in both sets, the first set's entry takes the second set's value. When
     * the first value is a JSONObject, it recurses instead, so nested keys merge rather than being
     * replaced wholesale. Keys that exist only in the second set are never added. If the second
     * value is not a JSONObject where the first is, the cast throws; that is logged and ends the
     * merge, and changes already made are kept.
     */
    private void mergeConfig(Set<Map.Entry<String, Object>> entrySet, Set<Map.Entry<String, Object>> entrySet2) {
        try {
            for (Map.Entry<String, Object> entry : entrySet) {
                for (Map.Entry<String, Object> entry2 : entrySet2) {
                    if (entry.getKey().equals(entry2.getKey())) {
                        if (entry.getValue() instanceof JSONObject) {
                            mergeConfig(((JSONObject) entry.getValue()).entrySet(), ((JSONObject) entry2.getValue()).entrySet());
                        } else {
                            entry.setValue(entry2.getValue());
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.error("e", e);
            LogUtils.debug("e", "大哥，你这配置有问题啊。。");
        }
    }
}
