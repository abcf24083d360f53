package cn.callalin.android.account;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import cn.callalin.android.account.api.SmsLoginApi;
import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.data.PopupCaptchaResponse;
import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.account.dialog.CaptchaDialog2;
import cn.callalin.android.core.NewProcessPlugin;
import cn.callalin.android.core.http.ResourceLoader;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.server.Server;

import com.alibaba.fastjson.JSON;

import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * The stand-in server, its outbox (the SMS texts and captcha answers it "sent"), a user registered
 * through SMS login, and a wait for the app's worker threads. Each test uses phones of its own.
 */
public final class AccountTestSupport {

    /** The stand-in server of the core start, the API hosts pointed at it, no one logged in. */
    public static Server server() {
        System.setProperty(ResourceLoader.API_BASE_PROPERTY, NewProcessPlugin.server().baseUrl());
        AccountManager.getInstance().logout();
        return NewProcessPlugin.server();
    }

    public static String outbox(Server server, String to) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + "/api/open/v3/dev/outbox.htm?to=" + URLEncoder.encode(to, "UTF-8")).openStream()) {
            return JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getString("data");
        }
    }

    /** Registers the phone through SMS login and logs the app in as that user. */
    public static UserInfoResponse login(Server server, String phone) throws Exception {
        SmsLoginApi api = new SmsLoginApi();
        PopupCaptchaResponse captcha = api.requestLoginCaptcha();
        CheckSmsResponse sms = api.checkLoginSms(phone, captcha.getCaptchaId(), outbox(server, captcha.getCaptchaId()), false);
        UserInfoResponse user = api.loginWithSms(sms.getSmsId(), outbox(server, phone), phone);
        AccountManager.getInstance().logout();
        AccountManager.getInstance().login(user);
        await(() -> AccountManager.getInstance().isLoggedIn());
        return user;
    }

    /** Types the answer into the captcha dialog showing over the activity and confirms it. */
    public static void answerCaptcha(Server server, FragmentActivity activity) throws Exception {
        await(() -> captchaDialog(activity) != null && captchaDialog(activity).getDialog() != null);
        CaptchaDialog2 dialog = captchaDialog(activity);
        PopupCaptchaResponse captcha = ReflectionHelpers.getField(dialog, "captchaResponse");
        Dialog view = dialog.getDialog();
        ((EditText) view.findViewById(R.id.captcha_input)).setText(outbox(server, captcha.getCaptchaId()));
        view.findViewById(R.id.btn_ok).performClick();
        await(() -> captchaDialog(activity) == null);
    }

    public static CaptchaDialog2 captchaDialog(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CaptchaDialog2 && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return (CaptchaDialog2) fragment;
            }
        }
        return null;
    }

    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
