package cn.callalin.android.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's response envelope, as core's ApiResponse reads it: success, errorCode, message and
 * the data payload.
 */
public final class Envelope {

    private Envelope() {
    }

    public static Map<String, Object> ok(Object data) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("success", true);
        envelope.put("errorCode", 0);
        envelope.put("message", "");
        envelope.put("data", data);
        return envelope;
    }

    public static Map<String, Object> fail(int errorCode, String message) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("success", false);
        envelope.put("errorCode", errorCode);
        envelope.put("message", message);
        return envelope;
    }

    /**
     * The answer with checkTime 0: the app's API cache, which trusts an answer without one for ten
     * minutes, asks again at the next read, as for answers that change with what the app sends.
     */
    public static Map<String, Object> live(Map<String, Object> envelope) {
        envelope.put("checkTime", 0);
        return envelope;
    }

    /** A list answer: the items under data.itemList. */
    public static Map<String, Object> list(Object items) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("itemList", items);
        return ok(data);
    }
}
