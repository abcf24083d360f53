/*
 * Asks the logged-in user for an SMS code and reports the outcome to the VerifyCallback that the
 * router holds for the VERIFY_SMS URL. afterViews finishes at once when no user is logged in.
 * Otherwise it shows the server message and the user's phone number, then calls requestSms, which
 * asks the server for a code and starts a resend countdown. The ok button submits the typed code
 * with the smsId from the last requestSms, and a successful verify sets verified, reports true and
 * finishes. Any other exit, including cancel, reaches onDestroy, which reports false.
 */
package cn.callalin.android.core.api.verify;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.core.api.callback.ApiCallback;
import cn.callalin.android.core.api.callback.AsyncRunner;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.annotation.AfterViews;
import cn.callalin.android.core.annotation.ClickBinding;
import cn.callalin.android.core.annotation.PageLayout;
import cn.callalin.android.core.annotation.ViewInject;
import cn.callalin.android.core.config.StatusBarActivity;
import cn.callalin.android.core.route.RouterFacade;
import cn.callalin.android.core.route.UrlRouter;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.framework.core.R;

@PageLayout(value = "core__api_verify_activity_sms")
public class SMSVerifyActivity extends StatusBarActivity {
    private SmsApi smsApi = new SmsApi();
    private ProgressDialog progressDialog;
    /**
     * Holds the current resend timer. requestSms cancels it before fetching a new code, and
     * onDestroy cancels it so no tick touches the views after the page is gone.
     */
    private CountDownTimer countDownTimer;

    @ViewInject(value = "message")
    private TextView messageView;
    @ViewInject(value = "phone")
    private TextView phoneView;
    @ViewInject(value = "code_input")
    private EditText codeInputView;
    @ViewInject(value = "verify_error")
    private TextView verifyErrorView;
    @ViewInject(value = "send_sms")
    private TextView sendSmsView;
    @ViewInject(value = "cancel")
    private View cancelView;
    @ViewInject(value = "ok")
    private View okView;

    /**
     * Id returned by the last successful code request. submitCode sends it with the typed code,
     * and each resend replaces it.
     */
    private String smsId;
    private boolean verified;

    /**
     * Keeps the send button disabled and showing the seconds left while it runs, then re-enables
     * it with the resend label.
     */
    private class SmsCountDownTimer extends CountDownTimer {
        public SmsCountDownTimer(int milliSeconds) {
            // A duration of 0 or less falls back to 60 000 ms, so 0 remaining seconds from the
            // server still gives a one-minute wait.
            super(milliSeconds > 0 ? milliSeconds : 60 * 1000, 1000);
        }

        @Override
        public void onTick(long milliSeconds) {
            if (sendSmsView != null) {
                // Integer division truncates, so 45 500 ms shows as "45s".
                sendSmsView.setText(String.format("%ds", milliSeconds / 1000));
                sendSmsView.setEnabled(false);
            }
        }

        @Override
        public void onFinish() {
            if (sendSmsView != null) {
                sendSmsView.setText("再次发送");
                sendSmsView.setEnabled(true);
            }
        }
    }

    public static void start(Context context, String message) {
        Intent intent = new Intent(context, SMSVerifyActivity.class);
        intent.putExtra("message", message);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @AfterViews
    public void afterViews() {
        Intent intent = getIntent();
        if (intent != null) {
            // Without a user there is no phone number to show, so the page closes before
            // progressDialog is created. onDestroy then reports false to any callback.
            if (AccountManager.getInstance().getUser() == null) {
                finish();
                return;
            }
            String message = intent.getStringExtra("message");

            progressDialog = new ProgressDialog(this);

            messageView.setText(message);
            phoneView.setText(String.format("注册手机号：%s", AccountManager.getInstance().getUser().getPhone()));

            // A code is requested as soon as the page opens, without waiting for the send button.
            requestSms();
        }
    }

    @ClickBinding(value = {"ok", "cancel", "send_sms"})
    public void onClicked(View view) {
        int id = view.getId();
        if (id == R.id.ok) {
            // An empty input is ignored, with no error shown.
            String input = codeInputView.getText().toString();
            if (!StringUtils.isEmpty(input)) {
                submitCode(input);
            }
        } else if (id == R.id.cancel) {
            SMSVerifyActivity.this.finish();
        } else if (id == R.id.send_sms) {
            requestSms();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports false on destroy unless a successful verify has already reported true.
        VerifyCallback callback = getCallback();
        if (callback != null && !verified) {
            callback.onResult(false, null);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private VerifyCallback getCallback() {
        UrlRouter.UrlHandler handler = RouterFacade.getHandler(ErrorAction.VERIFY_SMS.url);
        if (handler instanceof VerifyCallback) {
            return (VerifyCallback) handler;
        }
        return null;
    }

    @Override
    public String getStatName() {
        return "短信验证";
    }

    private void requestSms() {
        AsyncRunner.execute(new ApiCallback<SmsCheckInfo>() {
            @Override
            public SmsCheckInfo doInBackground() throws Exception {
                return fetchSmsCheckInfo();
            }

            public SmsCheckInfo fetchSmsCheckInfo() throws Exception {
                return smsApi.getCheckInfo();
            }

            @Override
            public void onSuccess(SmsCheckInfo checkInfo) {
                handleSmsInfo(checkInfo);
            }

            public void handleSmsInfo(SmsCheckInfo checkInfo) {
                smsId = checkInfo.getSmsId();
                // getRestSeconds is in seconds, so 45 becomes a 45 000 ms timer.
                countDownTimer = new SmsCountDownTimer(checkInfo.getRestSeconds() * 1000);
                countDownTimer.start();
            }

            @Override
            public void onError(Exception e) {
                // Only API errors show a message. Every error re-enables the send button so the
                // user can retry.
                if (e instanceof ApiException) {
                    verifyErrorView.setText("获取验证码失败,请重试");
                    verifyErrorView.setVisibility(View.VISIBLE);
                }

                if (sendSmsView != null) {
                    sendSmsView.setText("再次发送");
                    sendSmsView.setEnabled(true);
                }
            }

            @Override
            public void onStart() {
                // Cancels any running countdown, clears the old code and error, and disables
                // sending until this request ends.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                codeInputView.setText("");
                verifyErrorView.setVisibility(View.GONE);
                sendSmsView.setEnabled(false);
            }

            @Override
            public void onFinally() {
            }
        });
    }


    private void submitCode(final String inputCode) {
        AsyncRunner.execute(new ApiCallback<Void>() {
            @Override
            public Void doInBackground() throws Exception {
                return requestVerify();
            }

            @Override
            public void onSuccess(Void aVoid) {
                handleVerified(aVoid);
            }

            public Void requestVerify() throws Exception {
                smsApi.verify(smsId, inputCode);
                return null;
            }

            public void handleVerified(Void aVoid) {
                VerifyCallback callback = getCallback();
                // Set before reporting and finishing, so that onDestroy, reached through finish,
                // does not also report false.
                verified = true;
                if (callback != null) {
                    callback.onResult(true, null);
                }
                SMSVerifyActivity.this.finish();
            }

            @Override
            public void onError(Exception e) {
                // A rejected code shows the server's own message. Other errors leave the error
                // view hidden, and the progress dialog just closes in onFinally.
                if (e instanceof ApiException) {
                    verifyErrorView.setText(((ApiException) e).getApiResponse().getMessage());
                    verifyErrorView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStart() {
                verifyErrorView.setVisibility(View.GONE);
                progressDialog.setTitle("正在验证");
                progressDialog.show();
            }

            @Override
            public void onFinally() {
                // Runs after both success and failure, closing the dialog shown in onStart.
                progressDialog.dismiss();
            }
        });
    }
}
