package cn.callalin.android.account.ui;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import cn.callalin.android.ui.framework.mvp.ViewProvider;

/**
 * The views that SmsLoginPresenter drives.
 */
public interface SmsLoginView extends ViewProvider {

    Context getContext();

    EditText getUsernameInput();

    EditText getCodeInput();

    Button getResendInput();

    Button getOkBtn();
}
