/*
 * Drives one-key login through the CtAuth SDK. The constructor initialises the SDK with an id and
 * key read from app meta-data. requestLogin checks availability and runs a pre-login that yields a
 * QuickLoginModel, and openAuthPage shows the SDK's authorisation screen using this app's layouts.
 * The screen's JSON result decides the outcome: close cancels login, the other-number action and
 * several failures fall back to SMS login, and success sends the access and auth codes to the
 * server on a background task.
 */
package cn.callalin.android.account.one_key_login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.RestrictTo;

import cn.com.chinatelecom.account.api.CtSetting;
import cn.com.chinatelecom.account.sdk.AuthPageConfig;
import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.ResultListener;
import cn.callalin.android.account.AccountInnerHelper;
import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.account.common.AuthUtils;
import cn.callalin.android.account.data.LoginSmsModel;
import cn.callalin.android.account.one_key_login.api.LoginApi;
import cn.callalin.android.account.one_key_login.listener.QuickLoginListener;
import cn.callalin.android.account.one_key_login.model.QuickLoginModel;
import cn.callalin.android.account.ui.LoadingDialog;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.config.RemoteConfigManager;
import cn.callalin.android.core.utils.ActivityUtils;
import cn.callalin.android.core.utils.DeviceUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.framework.core.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class DianxinLoginManager {

    /**
     * Every new instance re-initialises the shared CtAuth singleton with the current meta-data
     * values.
     */
    public DianxinLoginManager() {
        initSdk();
    }

    private void initSdk() {
        CtAuth.getInstance().init(CallalinConfig.getContext(), getAppId(), getAppKey(), CallalinConfig.isDebuggable());
    }

    /**
     * Reports -1 without contacting the SDK when the id, the key or the remote switch is missing;
     * otherwise the outcome arrives later through the listener.
     */
    public void requestLogin(LoginSmsModel loginSmsModel, QuickLoginListener quickLoginListener) {
        if (!isAvailable()) {
            quickLoginListener.onError(-1, "appId appKey not exit or remote config is false");
            return;
        }

        preLogin(loginSmsModel, quickLoginListener);
    }

    /**
     * The SDK answers with a JSON string, and only a "result" of 0 counts as success. On success,
     * data.operatorType is mapped to a number, and a new QuickLoginModel with that type and the
     * options copied from loginSmsModel is passed to onModelReady.
     */
    private void preLogin(final LoginSmsModel loginSmsModel, final QuickLoginListener quickLoginListener) {
        AuthUtils.onEvent("电信sdk-3/4G用户请求一键登录");
        CtAuth.getInstance().requestPreLogin(buildSetting(), s -> {
            try {
                JSONObject jsonObject = JSON.parseObject(s);
                Integer result = jsonObject.getInteger("result");
                // The null check comes first, so a missing "result" field is never unboxed and
                // simply takes the failure branch.
                if (result != null && 0 == result) {
                    String operatorType = jsonObject.getJSONObject("data").getString("operatorType");
                    if (quickLoginListener != null) {
                        QuickLoginModel authModel = new QuickLoginModel("", toOperatorType(operatorType), false);
                        QuickLoginUtils.copyLoginOptions(loginSmsModel, authModel);
                        quickLoginListener.onModelReady(authModel);
                    }
                } else {
                    if (quickLoginListener != null) {
                        // Passes the raw SDK response as the message, so the caller sees the SDK's
                        // own error fields.
                        quickLoginListener.onError(-2, s);
                    }
                    QuickLoginUtils.reportLoginEvent("电信sdk-一键登录页调起失败",
                            String.valueOf(result), s);
                }
            } catch (Exception e) {
                // A malformed or partial response, such as one missing the data object, ends up
                // here and is reported with code -2, the same as a non-zero result.
                if (quickLoginListener != null) {
                    quickLoginListener.onError(-2, "dianxin get number json error" + s);
                }
                QuickLoginUtils.reportLoginEvent("电信sdk-一键登录页调起失败",
                        "-1", s);
            }
        });
    }

    public void openAuthPage(final Context context, final QuickLoginModel model) {
        AuthUtils.onEvent("电信sdk-一键登录页");
        // The view ids wire this app's layouts into the SDK's auth and agreement screens. The two
        // extend views open the agreements against the current activity, not the context passed
        // in.
        AuthPageConfig config = new AuthPageConfig.Builder()
                .setAuthActivityLayoutId(R.layout.account__activity_quick_login_dian_xin)
                .setAuthActivityViewIds(
                        R.id.title_bar_left,
                        R.id.phone_number,
                        R.id.ct_account_brand_view,
                        R.id.ct_account_login_btn,
                        R.id.ct_account_login_loading,
                        R.id.btn_one_key_login,
                        R.id.btn_normal_login,
                        R.id.check_box,
                        R.id.reg_china_mobile_agreement)
                .setWebviewActivityLayoutId(R.layout.account__activity_quick_login_dian_xin_argument)
                .setWebviewActivityViewIds(
                        R.id.ct_account_webview_goback,
                        R.id.ct_account_progressbar_gradient,
                        R.id.ct_account_webview)
                .setExtendView1(R.id.reg_user_agreement, v -> AuthUtils.openUserAgreement(CallalinConfig.getCurrentActivity()))
                .setExtendView2(R.id.reg_user_privacy_agreement, v -> AuthUtils.openPrivacyAgreement(CallalinConfig.getCurrentActivity()))
                .build();
        CtAuth.getInstance().openAuthActivity(context, config, new ResultListener() {
            @Override
            public void onResult(String s) {
                handleAuthResult(context, s, model);
            }
        });
    }

    /**
     * Code 80200 cancels login, 80201 (the other-number action) switches to SMS login, 0 carries
     * the codes for the server login, and any other code shows a failure toast and closes the
     * page. A missing code only shows a toast and leaves the page open.
     */
    private void handleAuthResult(Context context, String s, QuickLoginModel quickLoginModel) {
        try {
            JSONObject jsonObject = JSON.parseObject(s);
            Integer resultCode = jsonObject.getInteger("result");
            if (resultCode == null) {
                ToastUtils.showToast("登录失败,请稍后重试!");
            } else if (resultCode == 80200) {
                // 关闭页面
                AccountInnerHelper.cancelLogin();
                CtAuth.getInstance().finishAuthActivity();
            } else if (resultCode == 80201) {
                fallbackToSms(quickLoginModel);
                CtAuth.getInstance().finishAuthActivity();
                AuthUtils.onEvent("电信-一键登录页-点击其他手机号登录");
            } else {
                if (resultCode == 0) {
                    // 向服务器发送数据
                    String accessCode = jsonObject.getJSONObject("data").getString("accessCode");
                    String authCode = jsonObject.getJSONObject("data").getString("authCode");
                    loginWithCodes(context, accessCode, authCode, quickLoginModel);
                } else {
                    ToastUtils.showToast("登录失败,请稍后重试!");
                    CtAuth.getInstance().finishAuthActivity();
                    QuickLoginUtils.reportLoginEvent("电信sdk-一键登录页-一键登录失败",
                            "" + resultCode, "");
                }
                // Recorded for code 0 and for every other unmatched code alike, so it counts taps
                // on the login button, not successful logins.
                AuthUtils.onEvent("电信sdk-一键登录页-点击一键登录");
            }
        } catch (Exception e) {
            // Any parse failure, including a missing data object on code 0, closes the page and
            // reports "-1" followed by the raw response.
            CtAuth.getInstance().finishAuthActivity();
            ToastUtils.showToast("登录失败,请稍后重试!");
            QuickLoginUtils.reportLoginEvent("电信sdk-一键登录页-一键登录失败",
                    "-1" + s, "");
        }
    }

    /**
     * 回退到短信登录
     */
    private void fallbackToSms(QuickLoginModel authModel) {
        // Carries the real-name skip flag and the extra data from the quick-login model into the
        // new SMS login model, which opens on the current activity.
        LoginSmsModel loginSmsModel = new LoginSmsModel("一键登录")
                .setSkipAuthRealName(authModel.isSkipAuthRealName())
                .setExtraData(authModel.getExtraData());
        AccountManager.getInstance().startSmsLogin(CallalinConfig.getCurrentActivity(), loginSmsModel);
    }

    private void loginWithCodes(Context context, String accessCode, String authCode, QuickLoginModel authModel) {
        // Without both codes the server cannot be asked, so the user is sent to SMS login at once
        // and the auth page is closed.
        if (StringUtils.isEmpty(accessCode) || StringUtils.isEmpty(authCode)) {
            ToastUtils.showToast("登录失败，请使用短信登录");
            fallbackToSms(authModel);
            CtAuth.getInstance().finishAuthActivity();
            return;
        }
        // Prefers the activity behind the given context and falls back to the current activity if
        // that one is missing or finishing. No loading dialog is created when neither activity is
        // usable.
        Activity currentActivity = ActivityUtils.getActivity(context);
        if (currentActivity == null || currentActivity.isFinishing()) {
            currentActivity = CallalinConfig.getCurrentActivity();
        }
        final LoadingDialog loadingDialog = (currentActivity == null || currentActivity.isFinishing()) ? null : new LoadingDialog(currentActivity);
        if (loadingDialog != null) {
            loadingDialog.setMessage("请稍等..");
        }
        // The network call runs off the main thread through executeTask, and dialog dismissal and
        // page closing are posted back with ToastUtils.post.
        CallalinConfig.executeTask(() -> {
            try {
                UserInfoResponse authUser = new LoginApi().loginChinaTelecom(accessCode, authCode);
                // A null response shows a server-error toast but, unlike an exception, does not
                // move the user to SMS login; the dialog is still dismissed and the page closed
                // below.
                if (authUser != null) {
                    // 回调一键登录接口
                    AccountInnerHelper.handleLoginResult(context, authModel, authUser);
                    AuthUtils.onEvent("电信sdk-一键登录页-一键登录成功");
                } else {
                    ToastUtils.showToast("服务器出错了!");
                }

                ToastUtils.post(() -> {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    CtAuth.getInstance().finishAuthActivity();
                });
            } catch (Exception e) {
                // The exception message is shown only in debuggable builds; other builds always
                // show the SMS hint. In both cases the user is moved to SMS login and the failure
                // is reported with the message.
                String errorMsg = e.getMessage();
                if (StringUtils.isEmpty(errorMsg)) {
                    errorMsg = "登录失败,请稍后重试!";
                }
                LogUtils.debug("DianxinLoginManager", errorMsg);
                if (CallalinConfig.isDebuggable()) {
                    ToastUtils.showToast(errorMsg);
                } else {
                    // 非调试模式下，统一提示使用短信登录
                    ToastUtils.showToast("登录失败，请使用短信登录");
                }

                ToastUtils.post(() -> {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    fallbackToSms(authModel);
                    CtAuth.getInstance().finishAuthActivity();
                });
                QuickLoginUtils.reportLoginEvent("电信sdk-一键登录页-一键登录失败",
                        "", errorMsg);
            }
        });
    }

    /**
     * 将运营商类型转换为对应的编号
     */
    private int toOperatorType(String operatorType) {
        // Maps "CT" to 3, "CU" to 2 and "CM" to 1, and returns -1 for empty or unknown codes. Only
        // "CT" records the matching event; every other non-empty code records the mismatch event,
        // and an empty code records none.
        if (StringUtils.isEmpty(operatorType)) {
            return -1;
        }
        if ("CT".equals(operatorType)) {
            AuthUtils.onEvent("本地sdk与电信sdk判断对比-一致");
            return 3;
        } else if ("CU".equals(operatorType)) {
            AuthUtils.onEvent("本地sdk与电信sdk判断对比-不一致");
            return 2;
        } else if ("CM".equals(operatorType)) {
            AuthUtils.onEvent("本地sdk与电信sdk判断对比-不一致");
            return 1;
        }
        AuthUtils.onEvent("本地sdk与电信sdk判断对比-不一致");
        return -1;
    }

    private CtSetting buildSetting() {
        return new CtSetting(3000, 3000, 6000);
    }

    // 需配置appId、appKey，且远程开关打开（默认关闭）
    public static boolean isAvailable() {
        // Reads the meta-data again on every call, and the remote flag is checked last, so it is
        // read only when both the id and the key are present.
        return StringUtils.isNotEmpty(getAppId()) && StringUtils.isNotEmpty(getAppKey()) && isRemoteEnabled();
    }

    private static boolean isRemoteEnabled() {
        return RemoteConfigManager.getInstance().getBoolean("dx_quick_login", false);
    }

    /**
     * Returns "" when the meta-data or the entry is absent, and turns a non-string value into its
     * string form. A leading "mc_" is removed, so "mc_123" yields "123".
     */
    private static String getAppId() {
        String value = "";
        Bundle metaData = DeviceUtils.getAppMetaData();
        if (metaData != null) {
            Object appId = metaData.get("account_telecom_appId");
            if (appId != null) {
                value = String.valueOf(appId);
            }
        }
        if (value.startsWith("mc_")) {
            value = value.substring(3);
        }
        return value;
    }

    /**
     * Uses the same lookup and prefix handling as getAppId, applied to the account_telecom_appKey
     * entry.
     */
    private static String getAppKey() {
        String value = "";
        Bundle metaData = DeviceUtils.getAppMetaData();
        if (metaData != null) {
            Object appKey = metaData.get("account_telecom_appKey");
            if (appKey != null) {
                value = String.valueOf(appKey);
            }
        }
        if (value.startsWith("mc_")) {
            value = value.substring(3);
        }
        return value;
    }
}
