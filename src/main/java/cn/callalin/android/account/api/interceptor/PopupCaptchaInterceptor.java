/*
 * Watches API responses for a failed call with error code 30000 and, when an activity is current,
 * shows a captcha dialog built from the response data. The dialog work runs inside a Runnable
 * handed to ToastUtils.post rather than directly in the interceptor. The activity's type decides
 * which dialog shows the captcha.
 */
package cn.callalin.android.account.api.interceptor;

import android.app.Activity;

import cn.callalin.android.account.activity.CaptchaActivity;
import cn.callalin.android.account.api.data.PopupCaptchaResponse;
import cn.callalin.android.account.dialog.CaptchaDialog2;
import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.request.CallalinRequest;
import cn.callalin.android.core.api.request.interceptor.ResponseInterceptor;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.config.StatusBarActivity;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.ToastUtils;

public class PopupCaptchaInterceptor implements ResponseInterceptor {

    @Override
    public void intercept(final ApiResponse response, CallalinRequest request) throws Exception {
        // Successful responses and other error codes are left alone, and nothing happens when no
        // activity is current.
        if (!response.isSuccess() && response.getErrorCode() == 30000) {
            final Activity activity = CallalinConfig.getCurrentActivity();
            if (activity != null) {
                ToastUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PopupCaptchaResponse captchaResponse = response.getData(PopupCaptchaResponse.class);
                            // A CaptchaActivity shows the dialog itself, any other
                            // StatusBarActivity gets a CaptchaDialog2 on its fragment manager, and
                            // other activity types show nothing.
                            if (activity instanceof CaptchaActivity) {
                                ((CaptchaActivity) activity).showCaptchaDialog(captchaResponse);
                            } else if (activity instanceof StatusBarActivity) {
                                CaptchaDialog2.showCaptchaDialog(((StatusBarActivity) activity).getSupportFragmentManager(), captchaResponse);
                            }
                        } catch (Exception e) {
                            // Failures while parsing the data or showing the dialog are logged at
                            // debug level and otherwise ignored.
                            LogUtils.debug("Exception", e);
                        }
                    }
                });
            }
        }

    }

}
