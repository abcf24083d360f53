/*
 * Registers one ListenerDispatcher with AccountManager and fans each account event out. The event
 * goes first to the one-shot currentListener set by startLogin, then to every listener in the set.
 * currentListener is then cleared, so a listener passed to startLogin receives at most one event.
 */
package cn.callalin.android.voyager.lib.framework.login

import cn.callalin.android.account.AccountManager
import cn.callalin.android.account.data.AuthUser

object LoginCallbackDispatcher {

    private val listeners = hashSetOf<AuthUserListenerAdapter>()
    private var currentListener: AuthUserListenerAdapter? = null
    private val dispatcher = ListenerDispatcher()

    init {
        // Runs on first access to this object, for example setCurrentListener from startLogin, so
        // events are forwarded only from then on.
        AccountManager.getInstance().addListener(dispatcher)
    }

    fun setCurrentListener(listener: AuthUserListenerAdapter?) {
        currentListener = listener
    }

    private class ListenerDispatcher : AuthUserListenerAdapter() {

        /**
         * also is applied to the nullable result, so the set and the clearing run even when
         * currentListener is null; let { Unit } makes the override return Unit.
         */
        override fun onCancel() = currentListener?.onCancel().also {
            listeners.forEach { it.onCancel() }
            clearCurrentListener()
        }.let { Unit }

        override fun onLogout(user: AuthUser) = currentListener?.onLogout(user).also {
            listeners.forEach { it.onLogout(user) }
            clearCurrentListener()
        }.let { Unit }

        override fun onUserInfoUpdated(user: AuthUser) = currentListener?.onUserInfoUpdated(user).also {
            listeners.forEach { it.onUserInfoUpdated(user) }
            clearCurrentListener()
        }.let { Unit }

        override fun onRegister(user: AuthUser) = currentListener?.onRegister(user).also {
            listeners.forEach { it.onRegister(user) }
            clearCurrentListener()
        }.let { Unit }

        override fun onLogin(user: AuthUser) = currentListener?.onLogin(user).also {
            listeners.forEach { it.onLogin(user) }
            clearCurrentListener()
        }.let { Unit }

        private fun clearCurrentListener() {
            currentListener = null
        }

    }


}
