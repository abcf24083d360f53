package cn.callalin.android.account.api.data;

import cn.callalin.android.account.data.AuthUser;

/**
 * The user that a login endpoint answers with, token included.
 */
public class UserInfoResponse extends AuthUser {
}
