package cn.callalin.android.account.one_key_login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.framework.core.R;
import cn.callalin.android.ui.framework.mvp.ViewProvider;

/**
 * The one-key login page (layout account__activity_quick_login_dian_xin, which the China Telecom page uses too).
 */
public class QuickLoginView extends LinearLayout implements ViewProvider {

    public QuickLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static QuickLoginView newInstance(Context context) {
        return (QuickLoginView) View.inflate(context, R.layout.account__activity_quick_login_dian_xin, null);
    }

    @Override
    public View getView() {
        return this;
    }

    public TextView getTitle() {
        return (TextView) findViewById(R.id.title_bar_center);
    }

    public View getBtnBack() {
        return findViewById(R.id.title_bar_left);
    }

    public TextView getPhoneNumber() {
        return (TextView) findViewById(R.id.phone_number);
    }

    public View getBtnOneKeyLogin() {
        return findViewById(R.id.btn_one_key_login);
    }

    public View getBtnNormalLogin() {
        return findViewById(R.id.btn_normal_login);
    }

    public TextView getRegChinaMobileAgreement() {
        return (TextView) findViewById(R.id.reg_china_mobile_agreement);
    }

    public View getRegUserAgreement() {
        return findViewById(R.id.reg_user_agreement);
    }

    public View getRegUserPrivacyAgreement() {
        return findViewById(R.id.reg_user_privacy_agreement);
    }
}
