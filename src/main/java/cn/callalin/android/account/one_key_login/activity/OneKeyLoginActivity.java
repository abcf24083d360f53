/*
 * Hosts the one-key login screen: it builds a QuickLoginView, binds it to a OneKeyLoginPresenter
 * with the launch model, and logs a page event chosen by carrier flags. Between onCreate and
 * onDestroy it listens for the logged-in broadcast, which sets loggedIn and finishes. Back press
 * and the back button only finish. onDestroy then calls AccountInnerHelper.cancelLogin unless
 * loggedIn was set.
 */
package cn.callalin.android.account.one_key_login.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.RestrictTo;
import android.view.KeyEvent;
import android.view.View;

import cn.callalin.android.account.AccountInnerHelper;
import cn.callalin.android.account.activity.BaseAccountActivity;
import cn.callalin.android.account.common.AuthUtils;
import cn.callalin.android.account.one_key_login.presenter.LoginPresenter;
import cn.callalin.android.account.one_key_login.presenter.OneKeyLoginPresenter;
import cn.callalin.android.account.one_key_login.model.QuickLoginModel;
import cn.callalin.android.account.one_key_login.view.QuickLoginView;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.ActivityUtils;
import cn.callalin.android.core.utils.LogUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class OneKeyLoginActivity extends BaseAccountActivity {


    /**
     * Set only by loginReceiver, just before it finishes; onDestroy reads it to tell a completed
     * login from a cancel.
     */
    private boolean loggedIn;

    /**
     * A null context or model is logged and nothing is launched; otherwise the model travels as an
     * intent extra.
     */
    public static void start(Context context, QuickLoginModel model) {
        if (context == null || model == null) {
            LogUtils.info("OneKeyLoginActivity", "bundle is null");
            return;
        }
        Intent intent = new Intent(context, OneKeyLoginActivity.class);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context
        // such as the application, so the flag is set only in that case.
        if (!ActivityUtils.isActivityContext(context)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("__key_extra_model__", model);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QuickLoginModel model = null;
        // A base model that is not a QuickLoginModel leaves model null, and the screen finishes at
        // once.
        if (getBaseModel() != null && getBaseModel() instanceof QuickLoginModel) {
            model = (QuickLoginModel) getBaseModel();
        }
        if (model == null) {
            LogUtils.warn("MobileOneKeyLoginActivity", "MobileLoginModel must be not null");
            finish();
        } else {
            QuickLoginView view = QuickLoginView.newInstance(this);
            setContentView(view);

            // The on-screen back button goes through cancel, the same path as the hardware back
            // key.
            LoginPresenter presenter = new OneKeyLoginPresenter(view);
            presenter.setBackClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
            presenter.bindModel(model);

            // A model from mobile quick login logs the mobile or telecom page name by isMobileNet;
            // any other model logs the telecom-SDK name.
            if (model.isFromMobileQuickLogin()) {
                if (model.isMobileNet()) {
                    AuthUtils.onEvent("移动-一键登录页");
                } else {
                    AuthUtils.onEvent("电信-一键登录页");
                }
            } else {
                AuthUtils.onEvent("电信sdk-一键登录页");
            }

            IntentFilter filter = new IntentFilter("cn.callalin.android.account.ACTION_LOGINED");
            // Registered on the local broadcast manager that AccountManager sends the login on, so
            // onDestroy unregisters it there as well.
            CallalinConfig.getBroadcastManager().registerReceiver(loginReceiver, filter);
        }
    }

    /**
     * Reacts only to the logged-in action; loggedIn must be set before finish so onDestroy skips
     * cancelLogin.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cn.callalin.android.account.ACTION_LOGINED".equals(action)) {
                loggedIn = true;
                finish();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to cancel; other keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 取消动作
     */
    public void cancel() {
        // Only finishes; the login is cancelled later in onDestroy because loggedIn is still
        // false.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallalinConfig.getBroadcastManager().unregisterReceiver(loginReceiver);
        if (!loggedIn) {
            AccountInnerHelper.cancelLogin();
        }
    }

    @Override
    public String getStatName() {
        return "一键登录页";
    }
}
