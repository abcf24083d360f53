/*
 * Holds a name with a string value; a null value leaves the value as an empty string.
 */
package cn.callalin.android.core.webview.bean;

public class NameValue {
    public String name;

    public String value = "";

    public NameValue(String name, String value) {
        this.name = name;
        if (value != null) {
            this.value = value;
        }
    }
}
