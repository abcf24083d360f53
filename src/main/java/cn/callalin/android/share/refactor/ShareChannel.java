package cn.callalin.android.share.refactor;

/**
 * 分享渠道; the channel string is what the share server and the H5 pages name it by
 */
public enum ShareChannel {
    WEIXIN, WEIXIN_MOMENT, QQ, QQ_ZONE, SINA;

    public String getChannelString() {
        return name().toLowerCase();
    }

    public static ShareChannel parseByChannel(String channel) {
        for (ShareChannel shareChannel : values()) {
            if (shareChannel.getChannelString().equals(channel)) {
                return shareChannel;
            }
        }
        return null;
    }
}
