package cn.callalin.android.account.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cn.callalin.android.account.AccountInnerHelper;
import cn.callalin.android.account.api.data.PopupCaptchaResponse;
import cn.callalin.android.account.dialog.CaptchaDialog2;
import cn.callalin.android.core.config.CallalinConfig;

/**
 * Base of the login screens. It shows the captcha that PopupCaptchaInterceptor asks for, closes
 * when the login broadcast arrives, and reports a cancelled login when left without one.
 */
public abstract class CaptchaActivity extends BaseAccountActivity {

    private boolean loggedIn;

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loggedIn = true;
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallalinConfig.getBroadcastManager().registerReceiver(loginReceiver, new IntentFilter("cn.callalin.android.account.ACTION_LOGINED"));
    }

    public void showCaptchaDialog(PopupCaptchaResponse captchaResponse) {
        CaptchaDialog2.showCaptchaDialog(getSupportFragmentManager(), captchaResponse);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallalinConfig.getBroadcastManager().unregisterReceiver(loginReceiver);
        if (!loggedIn) {
            AccountInnerHelper.cancelLogin();
        }
    }
}
