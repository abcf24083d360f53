/*
 * A captcha dialog variant carrying a phone number, area code and an int type, which are set
 * together with the listener by showCaptcha. The typed code is checked through the api.task
 * CheckSmsTask, not the private class nested in SmsCheckDialog.
 */
package cn.callalin.android.account.dialog;

import android.support.v4.app.FragmentManager;

import cn.callalin.android.account.api.data.PopupCaptchaResponse;
import cn.callalin.android.account.api.task.CheckSmsTask;
import cn.callalin.android.core.api.callback.ApiCallback;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.ToastUtils;

public class SmsCaptchaDialog extends CaptchaDialog2 {
    private String phone;
    private int type;
    private String areaCode;
    private SmsCheckDialog.OnSmsCheckListener listener;

    public static void showCaptcha(FragmentManager fm, PopupCaptchaResponse captchaResponse, String phone, String areaCode, int type, SmsCheckDialog.OnSmsCheckListener listener) {
        if (captchaResponse == null) {
            ToastUtils.showToast("非法的验证码弹框请求");
            return;
        }
        SmsCaptchaDialog captchaDialog = new SmsCaptchaDialog();
        captchaDialog.captchaResponse = captchaResponse;
        captchaDialog.phone = phone;
        captchaDialog.type = type;
        captchaDialog.areaCode = areaCode;
        captchaDialog.listener = listener;
        captchaDialog.show(fm, null);
    }

    @Override
    protected ApiCallback createTask(String code) {
        // Only the captcha id is passed, together with the phone, area code, typed code and type,
        // and the activity comes from CallalinConfig.
        return new CheckSmsTask(this, CallalinConfig.getCurrentActivity(), phone, areaCode, captchaResponse.getCaptchaId(), code, type);
    }

    /**
     * Returns the listener given to showCaptcha. The OK button still calls the base class's
     * private submit, not this method.
     */
    public SmsCheckDialog.OnSmsCheckListener submit() {
        return listener;
    }
}
