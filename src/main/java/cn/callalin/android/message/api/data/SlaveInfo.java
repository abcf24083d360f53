package cn.callalin.android.message.api.data;

/**
 * The master's answer: the host that serves this client's messages.
 */
public class SlaveInfo {
    private String host;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
