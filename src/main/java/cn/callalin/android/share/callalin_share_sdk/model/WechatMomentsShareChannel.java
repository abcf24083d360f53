/*
 * WeChat channel that differs only by passing scene 2 to WXAssistActivity.
 */
package cn.callalin.android.share.callalin_share_sdk.model;

public class WechatMomentsShareChannel extends WechatShareChannel {

    @Override
    protected int getShareScene() {
        return 2;
    }
}
