/*
 * Shared presenter for the quick-login screen: bindModel fills the phone prompt and wires the
 * other-number, agreement and back buttons. The other-number button checks connectivity, then
 * opens SMS login with a LoginSmsModel built from the bound model. Subclasses call onAuthUser
 * after a server login; it stores the user and then opens either the third-party bind screen or
 * real-name auth. loginModel and loadingDialog are visible to subclasses, which show the dialog
 * and call dismissLoading when a request ends.
 */
package cn.callalin.android.account.one_key_login.presenter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.RestrictTo;
import android.view.View;

import cn.callalin.android.account.AccountInnerHelper;
import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.activity.BaseAccountActivity;
import cn.callalin.android.account.activity.BindThirdActivity;
import cn.callalin.android.account.common.AuthUtils;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.account.data.LoginSmsModel;
import cn.callalin.android.account.one_key_login.model.QuickLoginModel;
import cn.callalin.android.account.one_key_login.view.QuickLoginView;
import cn.callalin.android.account.ui.LoadingDialog;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.ActivityUtils;
import cn.callalin.android.core.utils.NetworkUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.ui.framework.mvp.BasePresenter2;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class LoginPresenter extends BasePresenter2<QuickLoginView, QuickLoginModel> {

    private View.OnClickListener backClickListener;
    /**
     * Set by bindModel; while it is null, createSmsModel falls back to a bare LoginSmsModel.
     */
    protected QuickLoginModel loginModel;
    LoadingDialog loadingDialog;

    LoginPresenter(QuickLoginView view) {
        super(view);
        loadingDialog = new LoadingDialog(view.getContext());
    }

    /**
     * Returns this for chaining. When it is set, the back button calls this listener instead of
     * finishing the hosting activity.
     */
    public LoginPresenter setBackClickListener(View.OnClickListener listener) {
        this.backClickListener = listener;
        return this;
    }

    @Override
    public void bindModel(QuickLoginModel model) {
        this.loginModel = model;
        view.getTitle().setText("");
        view.getPhoneNumber().setText("使用本机号码" + model.getSecurityPhone() + "一键登录");

        view.getBtnNormalLogin().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network only a toast is shown; with one, SMS login starts and an event
                // named by the carrier flags is logged.
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastUtils.showToast("当前网络不可用");
                } else {
                    startLogin();

                    if (model.isFromMobileQuickLogin()) {
                        if (model.isMobileNet()) {
                            AuthUtils.onEvent("移动-一键登录页-点击其他手机号登录");
                        } else {
                            AuthUtils.onEvent("电信-一键登录页-点击其他手机号登录");
                        }
                    } else {
                        AuthUtils.onEvent("电信sdk-一键登录页-点击其他手机号登录");
                    }

                }

            }
        });

        view.getRegUserAgreement().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthUtils.openUserAgreement(view.getContext());
            }
        });

        view.getRegUserPrivacyAgreement().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthUtils.openPrivacyAgreement(view.getContext());
            }
        });

        view.getBtnBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backClickListener != null) {
                    backClickListener.onClick(v);
                    return;
                }
                // Used when no listener is set: finishes the view's context only if it is an
                // Activity; any other context does nothing.
                if (LoginPresenter.this.view != null
                        && LoginPresenter.this.view.getContext() instanceof Activity) {
                    ((Activity) LoginPresenter.this.view.getContext()).finish();
                }
            }
        });
    }

    void startLogin() {
        AccountManager.getInstance().startSmsLogin(view.getContext(), createSmsModel());
    }

    private LoginSmsModel createSmsModel() {
        // When a model is bound, its skipAuthRealName flag and extra data carry over into the SMS
        // login request.
        return loginModel == null ?
                new LoginSmsModel("一键登录") :
                new LoginSmsModel("一键登录")
                        .setSkipAuthRealName(loginModel.isSkipAuthRealName())
                        .setExtraData(loginModel.getExtraData());
    }

    void onAuthUser(AuthUser authUser) {
        // A null user ends here, with nothing stored or opened.
        if (authUser != null) {
            AccountInnerHelper.setUser(authUser, loginModel);
            Activity activity = ActivityUtils.findActivity(view);
            // The user is stored either way, but screens open only while the view's activity is
            // alive.
            if (activity != null && !activity.isDestroyed()) {
                if (AuthUtils.isBindThirdShown(activity, authUser)) {
                    Intent intent = new Intent(activity, BindThirdActivity.class);
                    // The model is attached to the intent only when the host is not a
                    // BaseAccountActivity.
                    if (!(activity instanceof BaseAccountActivity)) {
                        intent.putExtra("__key_extra_model__", loginModel);
                    }
                    activity.startActivity(intent);
                } else if (!authUser.isCertified() && !loginModel.isSkipAuthRealName()) {
                    AccountManager.getInstance().startRealNameAuth(CallalinConfig.getCurrentActivity());
                }
            }
        }
    }

    void dismissLoading() {
        // Dismisses only while the context is an Activity that is neither finishing nor destroyed,
        // so the dialog's window is not touched after it goes away.
        if (view.getContext() instanceof Activity) {
            Activity activity = (Activity) view.getContext();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                loadingDialog.dismiss();
            }
        }
    }
}
