/*
 * QQ channel variant that shares to scene 3 and accepts only web pages and images; authorize,
 * logout and the share flow are inherited unchanged.
 */
package cn.callalin.android.share.callalin_share_sdk.model;

import cn.callalin.android.share.refactor.ShareType;

public class QzoneShareChannel extends QqShareChannel {

    public QzoneShareChannel() {
        super();
    }

    @Override
    public boolean supports(ShareType shareType) {
        return shareType == ShareType.SHARE_WEBPAGE || shareType == ShareType.SHARE_IMAGE;
    }

    @Override
    protected int getShareScene() {
        // QQ空间
        return 3;
    }

    @Override
    public final String getChannelName() {
        return "qzone";
    }
}
