/*
 * Remembers the account id seen at construction or the last refresh, and calls onLoginStateChanged
 * only when AccountHelper reports a different user.
 */
package cn.callalin.android.voyager.lib.framework.login

class LoginStateTracker(private val loginStateChangeNotify: Refreshable) {

    private var userId: String = AccountHelper.getCurrentCallalinId()

    fun refreshUserId() {
        val lastId = userId
        if (AccountHelper.isUserChanged(lastId)) {
            userId = AccountHelper.getCurrentCallalinId()
            loginStateChangeNotify.onLoginStateChanged()
        }
    }

}
