/*
 * Plain holder for a URL parameter's name, label, value, kind and extra text; the four-argument
 * constructor sets every field except name.
 */
package cn.callalin.android.core.webview.bean;

public class UrlParams {
    public String name;

    public String label;

    public String value;

    public String kind;

    public String extra;

    public UrlParams() {
    }

    public UrlParams(String value, String label, String kind, String extra) {
        this.value = value;
        this.label = label;
        this.kind = kind;
        this.extra = extra;
    }
}
