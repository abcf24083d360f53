/*
 * Gives every AuthListener callback an empty body, so subclasses such as requireLogin listeners
 * override only the events they need.
 */
package cn.callalin.android.voyager.lib.framework.login

import cn.callalin.android.account.callback.AuthListener
import cn.callalin.android.account.data.AuthUser

abstract class AuthUserListenerAdapter : AuthListener {

    override fun onCancel() {}

    override fun onLogout(user: AuthUser) {}

    override fun onUserInfoUpdated(user: AuthUser) {}

    override fun onRegister(user: AuthUser) {}

    override fun onLogin(user: AuthUser) {}

}
