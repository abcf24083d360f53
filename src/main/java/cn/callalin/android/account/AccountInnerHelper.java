/*
 * Gives account code in the same library group one static entry point onto the AccountManager
 * singleton. Most methods pass straight through. setUser first reduces the login model to an
 * extra-data string. updateUserInfo fetches the WeChat profile off the main thread before the
 * profile is applied. handleLoginResult saves a freshly logged-in user and then may open a
 * follow-up screen: third-party binding, or real-name verification.
 */
package cn.callalin.android.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import cn.callalin.android.account.activity.BaseAccountActivity;
import cn.callalin.android.account.activity.BindThirdActivity;
import cn.callalin.android.account.api.WeChatUserApi;
import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.account.api.data.UpdateUserInfo;
import cn.callalin.android.account.common.AuthUtils;
import cn.callalin.android.account.data.AccountBaseModel;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.account.data.WeChatUserEntity;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.ActivityUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AccountInnerHelper {

    public static String getLastLoginMobile() {
        return AccountManager.getInstance().getLastLoginMobile();
    }

    public static void saveLastLoginMobile(String lastLoginMobile) {
        AccountManager.getInstance().saveLastLoginMobile(lastLoginMobile);
    }

    public static void updatePhone(String phone) {
        AccountManager.getInstance().updatePhone(phone);
    }

    public static void cancelLogin() {
        AccountManager.getInstance().cancelLogin();
    }

    public static void updateCheckType(CheckType checkType) {
        AccountManager.getInstance().updateCheckType(checkType);
    }

    public static void updatePasswordSet(boolean isPasswordSet) {
        AccountManager.getInstance().updatePasswordSet(isPasswordSet);
    }

    public static void updateCertified(boolean isCertified) {
        AccountManager.getInstance().updateCertified(isCertified);
    }

    public static void setUser(AuthUser user, AccountBaseModel model) {
        // A null model and an empty extra both become "". For example, model == null gives "", and
        // getExtraData() == "abc" gives "abc". Because the login event is dispatched (true), that
        // string reaches the login broadcast only when it is non-empty.
        String extraData = model != null && StringUtils.isNotEmpty(model.getExtraData()) ? model.getExtraData() : "";
        AccountManager.getInstance().setUser(user, true, extraData);
    }

    public static void updateUserInfo(final UpdateUserInfo userInfo) {
        // On the main thread the same call is handed to CallalinConfig.executeTask and re-enters
        // this method, so the blocking fetch below runs only on the other branch. A null userInfo,
        // or no logged-in user, makes the call do nothing.
        if (ToastUtils.isMainThread()) {
            CallalinConfig.executeTask(new Runnable() {
                @Override
                public void run() {
                    updateUserInfo(userInfo);
                }
            });
        } else if (userInfo != null) {
            AuthUser authUser = AccountManager.getInstance().getUser();
            if (authUser == null) {
                return;
            }
            try {
                WeChatUserApi weChatUserApi = new WeChatUserApi();
                WeChatUserEntity weChatUser = weChatUserApi.getWeChatUser(authUser.getAuthToken());
                // The fetched profile replaces the one in userInfo only when its callalinId matches.
                // Otherwise whatever userInfo already carried is applied.
                if (weChatUser != null && TextUtils.equals(weChatUser.getCallalinId(), authUser.getCallalinId())) {
                    userInfo.setWeChatUserEntity(weChatUser);
                } else {
                    LogUtils.debug("InnerHelper", "WeChatUserEntity get data is error");
                }
            } catch (Exception e) {
                LogUtils.error("InnerHelper", e);
            } finally {
                // Because this sits in finally, the update is applied even when the fetch throws.
                // In that case userInfo keeps whatever WeChat entity it already had.
                AccountManager.getInstance().updateUserInfo(userInfo);
            }
        }
    }

    /**
     * A null user returns before anything is saved. A null model saves the user but opens no
     * follow-up screen. When called on the main thread, setUser only schedules the save, so the
     * checks below use the passed user rather than AccountManager.getUser().
     */
    public static void handleLoginResult(Context context, AccountBaseModel model, AuthUser user) {
        if (user == null) {
            return;
        }
        setUser(user, model);

        if (model != null) {
            Activity currentActivity = ActivityUtils.getActivity(context);
            // The user is already saved at this point, so a missing or destroyed activity only
            // skips the follow-up screen.
            if (currentActivity == null || currentActivity.isDestroyed()) {
                return;
            }
            if (AuthUtils.isBindThirdShown(currentActivity, user)) {
                Intent intent = new Intent(currentActivity, BindThirdActivity.class);
                // The model travels as an extra only when the current screen is not a
                // BaseAccountActivity.
                if (!(currentActivity instanceof BaseAccountActivity)) {
                    intent.putExtra("__key_extra_model__", model);
                }
                currentActivity.startActivity(intent);
            } else if (!user.isCertified() && !model.isSkipAuthRealName()) {
                // 启动实名验证
                AccountManager.getInstance().startRealNameAuth(CallalinConfig.getCurrentActivity());
            }
        }
    }
}
