// Stand-in for the QQ SDK (com.tencent.connect), which no registry serves. QQ's user-info server
// can't be had here, so the request ends with an error that says so.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "QQ user-info service is not available", token.getOpenId()));
    }
}
