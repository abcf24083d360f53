/*
 * Wraps AccountManager to answer who is logged in, and caches a VygUserInfo built from the current
 * AuthUser. cachedUserInfo and cachedForCallalinId are kept as a pair. getUserInfo rebuilds the
 * cache when it is empty or was built for another id, and setUserInfo replaces it and tags it with
 * the current id. requireLogin and startLogin launch SMS login and pass the caller's listener to
 * LoginCallbackDispatcher, which delivers the result.
 */
package cn.callalin.android.voyager.lib.framework.login

import android.text.TextUtils
import cn.callalin.android.account.AccountManager
import cn.callalin.android.account.api.data.Gender
import cn.callalin.android.account.data.AuthUser
import cn.callalin.android.account.data.LoginSmsModel
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.config.RemoteConfigManager
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo

object AccountHelper {

    private var cachedUserInfo: VygUserInfo? = null
    /**
     * The id the cached info was built for; a mismatch with the current user forces a rebuild.
     */
    private var cachedForCallalinId: String? = null

    @JvmStatic
    fun getCurrentUser(): AuthUser? {
        return AccountManager.getInstance().user
    }

    @JvmStatic
    fun getCurrentCallalinId(): String {
        // Returns "" when logged out or without a user, which the DAOs treat as the anonymous uid.
        return if (isLoggedIn() && getCurrentUser() != null)
            getCurrentUser()!!.callalinId
        else
            ""
    }

    @JvmStatic
    fun isLoggedIn(): Boolean {
        return AccountManager.getInstance().isLoggedIn
    }

    @JvmStatic
    fun getUserInfo(): VygUserInfo? {
        val user = getCurrentUser()
        return when {
            // Logging out drops the cache. It is rebuilt from the new AuthUser at the next login,
            // or when the current user is not the one it was built for.
            !isLoggedIn() || user == null -> {
                cachedUserInfo = null
                cachedUserInfo
            }
            cachedUserInfo == null || cachedForCallalinId != user.callalinId -> {
                val userInfo = VygUserInfo()
                userInfo.uid = user.callalinId
                userInfo.avatar = user.largeAvatar
                userInfo.nickName = user.nickname
                userInfo.description = user.description
                // Male maps to 0 and every other gender value, including unknown ones, maps to 1.
                if (user.gender == Gender.Male) {
                    userInfo.gender = 0
                } else {
                    userInfo.gender = 1
                }
                cachedUserInfo = userInfo
                cachedForCallalinId = user.callalinId
                cachedUserInfo
            }
            else -> {
                cachedUserInfo
            }
        }
    }

    @JvmStatic
    fun setUserInfo(userInfo: VygUserInfo?) {
        cachedUserInfo = userInfo
        cachedForCallalinId = getCurrentUser()?.callalinId
    }

    @JvmStatic
    fun isCurrentUser(callalinId: String?): Boolean {
        // A null or empty id is never the current user, even when nobody is logged in.
        return if (TextUtils.isEmpty(callalinId)) false
        else AccountManager.getInstance().user?.callalinId == callalinId
    }

    @JvmStatic
    fun isUserChanged(callalinId: String?): Boolean {
        val user = AccountManager.getInstance().user
        // With no user and an empty id, the result is false. With no user and "abc", it is true.
        // With user "abc" and "abc", it is false.
        return if (user == null && StringUtils.isEmpty(callalinId)) {
            false
        } else user == null || user.callalinId != callalinId
    }

    @JvmStatic
    fun requireLogin(from: String, listener: AuthUserListenerAdapter? = null): Boolean {
        val user = AccountManager.getInstance().user
        // True means a login was started; false means a user exists and the listener's onLogin has
        // already been called synchronously.
        return if (user == null) {
            startLogin(from, listener)
            true
        } else {
            listener?.onLogin(user)
            false
        }
    }

    @JvmStatic
    fun startLogin(from: String, listener: AuthUserListenerAdapter? = null) {
        // Without a current activity nothing happens, and the listener is not registered.
        CallalinConfig.getCurrentActivity()?.let { activity ->
            LoginCallbackDispatcher.setCurrentListener(listener)
            // Real-name authentication is skipped unless the remote flag is true; the default
            // false means skip.
            val skip = !RemoteConfigManager.getInstance().getBoolean("voyager_allow_user_authentication", false)
            AccountManager.getInstance().startSmsLogin(activity, LoginSmsModel(from).setSkipAuthRealName(skip))
        }
    }

}
