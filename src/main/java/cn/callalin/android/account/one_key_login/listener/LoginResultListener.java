/*
 * Callback for a token fetch: onSuccess receives the token, onFailure a message.
 */
package cn.callalin.android.account.one_key_login.listener;

import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface LoginResultListener {

    void onSuccess(String token);

    void onFailure(String msg);
}
