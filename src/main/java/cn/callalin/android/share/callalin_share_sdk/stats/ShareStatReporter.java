/*
 * Reports share events (click, success, fail and cancel) to the Oort stat bridge. Each public
 * method passes its action name to one private method, so every event has the same payload shape.
 */
package cn.callalin.android.share.callalin_share_sdk.stats;

import cn.callalin.android.core.stat.oort.bridge.OortBridgeUtils;

import java.util.HashMap;
import java.util.Map;

public class ShareStatReporter {
    public static void reportClick(String shareFrom, String shareTo, String details) {
        report(shareFrom, shareTo, "click", details);
    }

    public static void reportSuccess(String shareFrom, String shareTo, String details) {
        report(shareFrom, shareTo, "success", details);
    }

    public static void reportFail(String shareFrom, String shareTo, String details) {
        report(shareFrom, shareTo, "fail", details);
    }

    public static void reportCancel(String shareFrom, String shareTo, String details) {
        report(shareFrom, shareTo, "cancel", details);
    }

    /**
     * Nulls become empty strings so every key is present. str1 to str4 carry the source, the
     * target, the action and the details. They are nested under "common" and sent as event "社会化分享"
     * in category "core", with 0L as the last argument.
     */
    private static void report(String shareFrom, String shareTo, String action, String details) {
        HashMap<String, String> data = new HashMap<>();
        data.put("str1", shareFrom == null ? "" : shareFrom);
        data.put("str2", shareTo == null ? "" : shareTo);
        data.put("str3", action == null ? "" : action);
        data.put("str4", details == null ? "" : details);

        Map<String, Object> params = new HashMap<>();
        params.put("common", data);
        OortBridgeUtils.onEvent("core", "社会化分享", params, 0L);
    }

}
