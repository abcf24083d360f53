package cn.callalin.android.account.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.framework.core.R;

/**
 * The SMS login form (layout account__view_login_sms), with the voice-code link that
 * SmsLoginPresenter2 adds.
 */
public class LoginSmsCommonView extends LinearLayout implements SmsLoginView {

    public LoginSmsCommonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static LoginSmsCommonView newInstance(Context context) {
        return (LoginSmsCommonView) View.inflate(context, R.layout.account__view_login_sms, null);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public EditText getUsernameInput() {
        return (EditText) findViewById(R.id.username_input);
    }

    @Override
    public EditText getCodeInput() {
        return (EditText) findViewById(R.id.code_input);
    }

    @Override
    public Button getResendInput() {
        return (Button) findViewById(R.id.btn_resend_input);
    }

    @Override
    public Button getOkBtn() {
        return (Button) findViewById(R.id.ok_btn);
    }

    public TextView getBtnSendSmsCode() {
        return (TextView) findViewById(R.id.btn_send_voice_code);
    }
}
