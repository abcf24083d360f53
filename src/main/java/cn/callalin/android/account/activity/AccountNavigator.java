package cn.callalin.android.account.activity;

import android.app.Activity;
import android.content.Intent;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.api.ForgotPasswordApi;
import cn.callalin.android.account.api.SetPasswordApi;
import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.task.ActivityTask;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.api.callback.AsyncRunner;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.core.utils.WebUtils;

/**
 * Opens the account pages that the safety, password, real-name and change-phone pages lead to.
 */
class AccountNavigator {

    static void openChangePassword(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ChangePasswordActivity.class), requestCode);
    }

    /**
     * Request code 0 is "forgot password" (password type 1), any other sets a first password
     * (type 2). Either way a code goes to the user's phone first, checked on the validation page.
     */
    static void openSetPassword(final BaseAccountActivity activity, final int requestCode) {
        final AuthUser user = AccountManager.getInstance().getUser();
        if (user == null) {
            ToastUtils.showToast("登录授权已过期，请重新登录");
            return;
        }
        final int passwordType = requestCode == 0 ? 1 : 2;
        AsyncRunner.execute(new ActivityTask(activity, "发送验证码") {
            @Override
            public Object doInBackground() throws Exception {
                return passwordType == 1 ? new ForgotPasswordApi().checkForgotPassword(user.getPhone(), "", "")
                        : new SetPasswordApi().checkSetPhone(user.getPhone());
            }

            @Override
            public void onSuccess(Object response) {
                Intent intent = new ValidationActivity.ValidationIntentBuilder(activity)
                        .setCheckResponse((CheckSmsResponse) response)
                        .setFromType(4)
                        .setTitle(passwordType == 1 ? "找回密码" : "设置密码")
                        .setMobile(user.getPhone())
                        .build();
                activity.startActivityForResult(intent.putExtra("__password_type__", passwordType), requestCode);
            }
        });
    }

    static void openRealNameInfo(Activity activity) {
        AuthRealNameActivity.start(activity, true);
    }

    static void openOtherWay(Activity activity, int requestCode, boolean modifyData) {
        WebUtils.openUrl(activity, "https://service.example/certified/other-way/?modify=" + modifyData);
    }

    /**
     * Verifies the current phone; the result carries the session id for the new phone.
     */
    static void openChangeMobile(Activity activity, int requestCode) {
        AuthUser user = AccountManager.getInstance().getUser();
        if (user == null) {
            ToastUtils.showToast("登录授权已过期，请重新登录");
            return;
        }
        activity.startActivityForResult(new ValidationActivity.ValidationIntentBuilder(activity)
                .setCheckResponse(new CheckSmsResponse())
                .setFromType(3)
                .setTitle("验证原手机")
                .setMobile(user.getPhone())
                .build(), requestCode);
    }

    /**
     * Takes the new phone and its code; type 0 follows an identity check, 1 the old phone's code.
     */
    static void openChangePhoneConfirm(Activity activity, int requestCode, String sessionId, int changeType) {
        Intent intent = new ValidationActivity.ValidationIntentBuilder(activity)
                .setCheckResponse(new CheckSmsResponse())
                .setFromType(3)
                .setTitle("绑定新手机")
                .build();
        intent.putExtra("__change_phone_session_id__", sessionId);
        intent.putExtra("__change_phone_type__", changeType);
        activity.startActivityForResult(intent, requestCode);
    }
}
