/*
 * Declares a library-internal class holding only a private enum of action kinds.
 */
package cn.callalin.android.account;

import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AdminManager {

    private enum ActionType {
        LOGIN_SUCCEED,
        LOGOUT,
        CHANGED
    }
}
