package cn.callalin.android.core.http;

/** One name/value pair of a query or form. */
public class HttpParam {

    private final String key;
    private final String value;

    public HttpParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
