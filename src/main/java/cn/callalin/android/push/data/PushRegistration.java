/*
 * Pairs a push token with the channel that issued it and a primary flag; the Huawei and Xiaomi
 * receivers both pass this object to PushManager.onChannelCallback.
 */
package cn.callalin.android.push.data;

public class PushRegistration {
    /**
     * 推送Token
     */
    private String token;
    /**
     * 推送通道，如 [xiaomi,huawei]
     */
    private String channel;

    /**
     * 通道是否是主要
     */
    private boolean primary = true;

    public PushRegistration() {
    }

    /**
     * Leaves primary at its default of true, so a secondary channel needs setPrimary(false)
     * afterwards.
     */
    public PushRegistration(String token, String channel) {
        this.token = token;
        this.channel = channel;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }
}
