package cn.callalin.android.share.refactor;

/**
 * 分享类型, each with the int code that ShareData parcels
 */
public enum ShareType {
    SHARE_TEXT(1), SHARE_IMAGE(2), SHARE_MUSIC(3), SHARE_VIDEO(4), SHARE_WEBPAGE(5), SHARE_APPS(6);

    private final int type;

    ShareType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public static ShareType parseType(int type) {
        for (ShareType shareType : values()) {
            if (shareType.type == type) {
                return shareType;
            }
        }
        return SHARE_WEBPAGE;
    }
}
