package cn.callalin.android.core.stat.oort.clicklog;

/** A click event the log server knows, by its client-side name. */
public class ClickEventModel {

    private String clientEventName;

    public String getClientEventName() {
        return clientEventName;
    }

    public void setClientEventName(String clientEventName) {
        this.clientEventName = clientEventName;
    }
}
