package cn.callalin.android.account.callback;

import cn.callalin.android.account.data.AuthUser;

/**
 * Receives account events: cancel, login, register, profile update, logout and
 * phone verification.
 */
public interface AuthListener {

    void onCancel();

    void onLogin(AuthUser user);

    void onRegister(AuthUser user);

    void onUserInfoUpdated(AuthUser userNew);

    void onLogout(AuthUser user);

    default void onAccountVerified(AuthUser user) {
    }

}
