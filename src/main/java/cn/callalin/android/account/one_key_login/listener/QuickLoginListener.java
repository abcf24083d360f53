/*
 * Callback with two outcomes: an error given as a code and message, or a ready QuickLoginModel.
 */
package cn.callalin.android.account.one_key_login.listener;

import android.support.annotation.RestrictTo;

import cn.callalin.android.account.one_key_login.model.QuickLoginModel;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface QuickLoginListener {

    void onError(int code, String message);

    void onModelReady(QuickLoginModel model);
}
