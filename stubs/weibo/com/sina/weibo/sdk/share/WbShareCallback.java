// Stand-in for the Weibo 4.x SDK (com.sina.weibo.sdk), which no registry serves: the result of a share.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {

    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
