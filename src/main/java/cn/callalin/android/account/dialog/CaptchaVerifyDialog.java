/*
 * A captcha dialog variant that keeps an OnSmsCheckListener beside the captcha response and
 * verifies the typed code through CaptchaCheckTask instead of the base VerifyTask. showCaptcha
 * returns nothing, so no base callback is ever set and OK always runs that task.
 */
package cn.callalin.android.account.dialog;

import android.support.v4.app.FragmentManager;

import cn.callalin.android.account.api.data.PopupCaptchaResponse;
import cn.callalin.android.account.api.task.CaptchaCheckTask;
import cn.callalin.android.core.api.callback.ApiCallback;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.ToastUtils;

/**
 * 需要captcha验证的弹出框
 */
public class CaptchaVerifyDialog extends CaptchaDialog2 {
    private SmsCheckDialog.OnSmsCheckListener listener;

    public static void showCaptcha(FragmentManager fm, PopupCaptchaResponse captchaResponse, SmsCheckDialog.OnSmsCheckListener listener) {
        if (captchaResponse == null) {
            ToastUtils.showToast("非法的验证码弹框请求");
            return;
        }
        CaptchaVerifyDialog captchaDialog = new CaptchaVerifyDialog();
        captchaDialog.captchaResponse = captchaResponse;
        captchaDialog.listener = listener;
        captchaDialog.show(fm, null);
    }

    @Override
    protected ApiCallback createTask(String code) {
        // The current activity from CallalinConfig is passed rather than getActivity().
        return new CaptchaCheckTask(this, CallalinConfig.getCurrentActivity(), captchaResponse, code);
    }

    /**
     * Only returns the listener stored by showCaptcha. It is a separate public method, and the OK
     * button still calls the base class's private submit.
     */
    public SmsCheckDialog.OnSmsCheckListener submit() {
        return listener;
    }
}
