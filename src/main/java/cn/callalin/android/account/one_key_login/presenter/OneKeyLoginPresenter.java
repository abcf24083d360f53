/*
 * Adds one-key login on top of LoginPresenter: bindModel also sets the carrier terms link and the
 * one-key button. A click shows the loading dialog and fetches a token through OneKeyLoginManager.
 * A non-empty token is exchanged on a CallalinConfig task through LoginApi.loginChinaMobile, and
 * the user is handed to onAuthUser. Every failure closes the dialog, and a failed server call also
 * falls back to SMS login.
 */
package cn.callalin.android.account.one_key_login.presenter;

import android.support.annotation.RestrictTo;
import android.view.View;

import cn.callalin.android.account.common.AuthUtils;
import cn.callalin.android.account.one_key_login.api.LoginApi;
import cn.callalin.android.account.one_key_login.QuickLoginUtils;
import cn.callalin.android.account.one_key_login.OneKeyLoginManager;
import cn.callalin.android.account.one_key_login.listener.LoginResultListener;
import cn.callalin.android.account.one_key_login.model.QuickLoginModel;
import cn.callalin.android.account.one_key_login.view.QuickLoginView;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.NetworkUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.core.utils.WebUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class OneKeyLoginPresenter extends LoginPresenter {

    public OneKeyLoginPresenter(QuickLoginView view) {
        super(view);
    }

    @Override
    public void bindModel(QuickLoginModel model) {
        // The base bind runs first, so the shared buttons and loginModel are set before the
        // one-key listener uses them.
        super.bindModel(model);
        view.getRegChinaMobileAgreement().setText("《中国移动认证服务条款》");
        view.getRegChinaMobileAgreement().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebUtils.openUrl(view.getContext(), "https://wap.cmpassport.com/resources/html/contract.html");
            }
        });

        view.getBtnOneKeyLogin().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An offline click only shows a toast; otherwise the request starts before the
                // click event is logged by network type.
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastUtils.showToast("当前网络不可用");
                } else {
                    requestToken();

                    if (model.isMobileNet()) {
                        AuthUtils.onEvent("移动-一键登录页-点击一键登录");
                    } else {
                        AuthUtils.onEvent("电信-一键登录页-点击一键登录");
                    }
                }
            }
        });
    }

    /**
     * An empty token skips the server call and the dialog is dismissed here at once. Otherwise the
     * server call dismisses it when it finishes on its worker.
     */
    private void handleToken(String token) {
        if (StringUtils.isNotEmpty(token)) {
            performChinaMobileLogin(token);
        } else {
            dismissLoading();
        }
    }

    private void requestToken() {
        // The dialog shown here is closed by handleToken or performChinaMobileLogin on every path.
        loadingDialog.showLoading("正在请求登录...");
        new OneKeyLoginManager().fetchToken(new LoginResultListener() {
            @Override
            public void onSuccess(String token) {
                handleToken(token);
            }

            @Override
            public void onFailure(String msg) {
                // Passing null reuses handleToken's empty-token path to close the dialog; the
                // failure is then reported with the SDK message as the second argument.
                handleToken(null);

                if (loginModel.isMobileNet()) {
                    QuickLoginUtils.reportLoginEvent("移动-一键登录页-一键登录失败", msg, "");
                } else {
                    QuickLoginUtils.reportLoginEvent("电信-一键登录页-一键登录失败", msg, "");
                }
            }
        });
    }

    private void performChinaMobileLogin(String token) {
        CallalinConfig.executeTask(() -> {
            LoginApi loginApi = new LoginApi();
            try {
                // An exception from the request or from onAuthUser skips the success event and
                // goes to the catch block.
                onAuthUser(loginApi.loginChinaMobile(token));

                if (loginModel.isMobileNet()) {
                    AuthUtils.onEvent("移动-一键登录页-一键登录成功");
                } else {
                    AuthUtils.onEvent("电信-一键登录页-一键登录成功");
                }
            } catch (Exception e) {
                LogUtils.info("MobileOneKeyLoginPresenter", "chinaMobileLogin is error");
                String msg = e.getMessage();

                // An exception with no message is reported and shown as 网络连接失败; here the message
                // goes in the third argument, unlike the token-fetch failure.
                if (StringUtils.isEmpty(msg)) {
                    msg = "网络连接失败";
                }

                if (loginModel.isMobileNet()) {
                    QuickLoginUtils.reportLoginEvent("移动-一键登录页-一键登录失败", "", msg);
                } else {
                    QuickLoginUtils.reportLoginEvent("电信-一键登录页-一键登录失败", "", msg);
                }

                // Debug builds show the raw message in the toast; release builds show a fixed hint
                // pointing to SMS login.
                if (CallalinConfig.isDebuggable()) {
                    ToastUtils.showToast(msg);
                } else {
                    ToastUtils.showToast("登录失败，请使用短信登录");
                }
                // Falls back to SMS login through ToastUtils.post.
                ToastUtils.post(this::startLogin);
            }
            // Runs after both success and failure, closing the dialog opened in requestToken.
            dismissLoading();
        });
    }
}
