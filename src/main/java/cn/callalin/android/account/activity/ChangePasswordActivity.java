/*
 * Lets a logged-in user change the password by entering the old and the new one. The new password
 * is length-checked locally, and ChangePasswordTask then sends the change through
 * PasswordChangeApi on AsyncRunner. On success the task sets RESULT_OK and finishes the activity,
 * which the caller's onActivityResult can use to refresh. Users without a session are turned away
 * in afterViews, and the forgot-password button opens the set-password screen.
 */
package cn.callalin.android.account.activity;

import android.app.Activity;
import android.support.annotation.RestrictTo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.api.PasswordChangeApi;
import cn.callalin.android.account.api.task.ActivityTask;
import cn.callalin.android.core.api.callback.AsyncRunner;
import cn.callalin.android.core.annotation.AfterViews;
import cn.callalin.android.core.annotation.ClickBinding;
import cn.callalin.android.core.annotation.PageLayout;
import cn.callalin.android.core.annotation.SystemService;
import cn.callalin.android.core.annotation.ViewInject;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.framework.core.R;

/**
 * 更新密码
 */
@PageLayout(layoutName = "account__activity_change_password")
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ChangePasswordActivity extends BaseAccountActivity {

    @ViewInject(idName = "old_password")
    private EditText oldPasswordEdit;

    @ViewInject(idName = "new_password")
    private EditText newPasswordEdit;

    @ViewInject(idName = "title_bar_center")
    private TextView titleView;

    /**
     * Injected system service, used only to raise the keyboard for the old-password field.
     */
    @SystemService
    private InputMethodManager inputMethodManager;

    @ViewInject(idName = "forgot_password_btn")
    private TextView forgotPasswordBtn;

    @AfterViews
    public void afterViews() {
        // 非登录用户
        if (AccountManager.getInstance().getUser() == null) {
            ToastUtils.showToast("只有登录用户才可以修改密码");
            finish();
            return;
        }

        // 延迟0.5秒，唤起输入法弹框
        ToastUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(oldPasswordEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 500L);

        // 设置标题
        titleView.setText("更改密码");
    }

    /**
     * 单击事件
     * @param view the click view
     */
    @ClickBinding(idNames = {
            "new_password_eye",
            "btn_ok",
            "old_password_clear",
            "title_bar_left",
            "forgot_password_btn"
    })
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.btn_ok) {
            submitPassword();
        } else if (id == R.id.title_bar_left) {
            finish();
        } else if (id == R.id.old_password_clear) {
            oldPasswordEdit.setText("");
        } else if (id == R.id.new_password_eye) {
            // Only the new password has a show/hide toggle; the old one has a clear button
            // instead.
            togglePasswordShown(newPasswordEdit);
        } else if (id == R.id.forgot_password_btn) {
            // Request code 0; this class has no onActivityResult, so that screen's result is not
            // handled here.
            AccountNavigator.openSetPassword(this, 0);
        }
    }

    /**
     * 提交新密码
     */
    private void submitPassword() {
        final String oldPass = oldPasswordEdit.getText().toString();
        final String newPass = newPasswordEdit.getText().toString();
        // Validation stops at the first failure. Length is counted in chars and 6 through 20 pass,
        // so a 5-character and a 21-character password are both rejected. The old password gets
        // only an emptiness check; whether it is correct is left to PasswordChangeApi.
        if (StringUtils.isEmpty(oldPass)) {
            ToastUtils.showToast("请输入原密码");
        } else if (StringUtils.isEmpty(newPass)) {
            ToastUtils.showToast("请输入新密码");
        } else if (newPass.length() < 6) {
            ToastUtils.showToast("密码长度不能少于6位");
        } else if (newPass.length() > 20) {
            ToastUtils.showToast("密码长度不能大于20位");
        } else {
            AsyncRunner.execute(new ChangePasswordTask(this, oldPass, newPass));
        }
    }

    @Override
    public String getStatName() {
        return "修改密码";
    }

    /**
     * 修改密码请求
     */
    private static class ChangePasswordTask extends ActivityTask {

        /**
         * Each task creates its own API object, and each submit creates a new task.
         */
        private PasswordChangeApi api = new PasswordChangeApi();

        private String oldPassword;
        private String newPassword;

        public ChangePasswordTask(ChangePasswordActivity activity,
                                  String oldPassword,
                                  String newPassword) {
            super(activity, "修改密码");
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
        }

        @Override
        public void onSuccess(Object result) {
            // changePassword either returns true or throws, so this never receives false from
            // doInBackground().
            onChangeResult((Boolean) result);
        }

        @Override
        public Object doInBackground() throws Exception {
            return changePassword();
        }

        /**
         * Failures are not caught here; they leave doInBackground and are handled by ActivityTask.
         */
        public Boolean changePassword() throws Exception {
            api.changePassword(oldPassword, newPassword);
            return true;
        }

        public void onChangeResult(Boolean result) {
            // Guards against null and false, so only a confirmed change closes the page; the
            // activity is cast back from the base task's getActivity.
            if (result != null && result == true) {
                ChangePasswordActivity activity = (ChangePasswordActivity) getActivity();
                // RESULT_OK before finish lets the launching screen react; AccountSafeActivity,
                // for example, refreshes on any RESULT_OK.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    }
}
