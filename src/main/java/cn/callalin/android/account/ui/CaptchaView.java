package cn.callalin.android.account.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.callalin.android.ui.framework.mvp.ViewProvider;

/**
 * The views that CaptchaPresenter drives.
 */
public interface CaptchaView extends ViewProvider {

    ImageView getCaptcha();

    EditText getCode();

    View getRefresh();

    View getError();

    View getProgress();
}
