/*
 * Shows the logged-in user's phone number, whether a password is set and whether real-name
 * certification is done, and routes taps to the screens that change each of them.
 * refreshAccountInfo rebuilds all three values from the current AuthUser at three points: after
 * views are injected, when a phone-changed broadcast arrives, and when a launched screen returns
 * RESULT_OK. The broadcast receiver is registered in onCreate and unregistered in onDestroy, so it
 * is active only for the life of the activity.
 */
package cn.callalin.android.account.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.RestrictTo;
import android.view.View;
import android.widget.TextView;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.annotation.AfterViews;
import cn.callalin.android.core.annotation.ClickBinding;
import cn.callalin.android.core.annotation.PageLayout;
import cn.callalin.android.core.annotation.ViewInject;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.WebUtils;
import cn.callalin.android.framework.core.R;

/**
 * 账号安全页面
 */
@PageLayout(layoutName = "account__activity_safe")
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AccountSafeActivity extends BaseAccountActivity {

    @ViewInject(idName = "account_text")
    private TextView accountText;// 账号

    @ViewInject(idName = "password_text")
    private TextView passwordText;// 密码

    @ViewInject(idName = "real_name_text")
    private TextView realNameTv;// 实名认证

    @ViewInject(idName = "title_bar_center")
    private TextView titleView;

    @ViewInject(idName = "layout_unregister_account")
    private View layoutUnregisterAccount;// 注销账号

    /**
     * Held in a field so the same instance can be passed to both registerReceiver and
     * unregisterReceiver; any intent matching the phone-changed action re-reads the user.
     */
    private BroadcastReceiver phoneChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshAccountInfo();// 刷新账号安全信息
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册电话号码改变的消息
        CallalinConfig.getBroadcastManager().registerReceiver(
                phoneChangeReceiver,
                new IntentFilter("cn.callalin.android.account.ACTION_PHONE_CHANGED"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in onCreate; without it the broadcast manager would keep this
        // receiver, and the activity it references, after the page is gone.
        CallalinConfig.getBroadcastManager().unregisterReceiver(phoneChangeReceiver);
    }

    @AfterViews
    public void afterViews() {
        titleView.setText("账号安全");
        // First fill of the page; later refreshes come from the receiver and from
        // onActivityResult.
        refreshAccountInfo();
    }

    /**
     * 刷新页面账号安全信息
     */
    private void refreshAccountInfo() {
        AuthUser user = AccountManager.getInstance().getUser();
        // With no logged-in user nothing is written, so the three views keep their previous text.
        if (user != null) {
            // The phone number is what this page shows as the account.
            accountText.setText(user.getPhone());//设置账号

            // 设置密码
            if (user.isPasswordSet()) {
                passwordText.setText("已设置");
            } else {
                passwordText.setText("未设置");
            }

            // 设置实名认证
            if (user.isCertified()) {
                realNameTv.setText("已认证");
            } else {
                realNameTv.setText("未认证");
            }
        }
    }

    @ClickBinding(idNames = {
            "title_bar_left",
            "account",
            "password",
            "auth_real_name",
            "layout_unregister_account"
    })
    public void onClicked(View view) {
        int id = view.getId();
        if (id == R.id.title_bar_left) {
            finish();
        } else if (id == R.id.account) {
            // Request code 3; onActivityResult ignores the code, so any RESULT_OK from this flow
            // refreshes the page.
            AccountManager.getInstance().startChangePhone(this, 3);
        } else if (id == R.id.password) {
            AuthUser user = AccountManager.getInstance().getUser();
            if (user != null) {
                // A user who already has a password goes to the change screen (request 2),
                // otherwise to the set-password screen (request 1); both report back through
                // onActivityResult.
                if (user.isPasswordSet()) {
                    AccountNavigator.openChangePassword(this, 2);
                } else {
                    AccountNavigator.openSetPassword(this, 1);
                }
            }
        } else if (id == R.id.auth_real_name) {
            AuthUser user = AccountManager.getInstance().getUser();
            if (user != null) {
                // Certified users only view their info; uncertified users are sent to
                // certification and this page closes instead of waiting for a result.
                if (user.isCertified()) {
                    AccountNavigator.openRealNameInfo(this);
                } else {
                    AccountManager.getInstance().startRealNameAuth(this);
                    finish();
                }
            }
        } else if (id == R.id.layout_unregister_account) {
            // Account cancellation is handled by a web page opened through WebUtils.
            WebUtils.openUrl(this, "https://service.example/common-logout/");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is not checked; any successful child screen refreshes all three fields.
        if (resultCode == Activity.RESULT_OK) {
            refreshAccountInfo();
        }
    }

    @Override
    public String getStatName() {
        return "账号安全";
    }
}
