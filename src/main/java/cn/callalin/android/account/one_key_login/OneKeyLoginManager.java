/*
 * Runs operator one-key login through the SSO SDK's AuthnHelper. startQuickLogin checks, in order,
 * phone-state permission, the "yd_quick_login" remote flag, app id and key from manifest
 * meta-data, and the operator and network type reported by the SDK. fetchPhoneNumber then asks the
 * SDK for the number and hands a QuickLoginModel to the listener. Each failure calls
 * listener.onError with code -1 and stops, and each failure inside the SDK callback is also
 * reported as a stat event. fetchToken is a separate step that requests a login token through
 * loginAuth, using the same shared AuthnHelper.
 */
package cn.callalin.android.account.one_key_login;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.RestrictTo;

import cn.callalin.android.account.data.LoginSmsModel;
import cn.callalin.android.account.common.AuthUtils;
import cn.callalin.android.account.one_key_login.listener.QuickLoginListener;
import cn.callalin.android.account.one_key_login.listener.LoginResultListener;
import cn.callalin.android.account.one_key_login.model.QuickLoginModel;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.config.RemoteConfigManager;
import cn.callalin.android.core.utils.DeviceUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.PermissionUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class OneKeyLoginManager {

    /**
     * Set by initSdk from AuthnHelper.getInstance; every SDK call in this class goes through it,
     * so initSdk must run first, which the constructor ensures.
     */
    private com.cmic.sso.sdk.auth.AuthnHelper ssoClient;

    /**
     * Each new manager fetches the helper again and reapplies the 3000L timeout and the debug flag
     * from CallalinConfig.
     */
    public OneKeyLoginManager() {
        initSdk();
    }

    /**
     * 初始化数据
     */
    private void initSdk() {
        //创建对象
        ssoClient = com.cmic.sso.sdk.auth.AuthnHelper.getInstance(CallalinConfig.getContext());
        //超时
        ssoClient.setOverTime(3000L);
        //设置debug
        com.cmic.sso.sdk.auth.AuthnHelper.setDebugMode(CallalinConfig.isDebuggable());
    }

    /**
     * Results come back only through the listener, as onModelReady or onError; a null listener is
     * tolerated, but then a success has no visible effect.
     */
    public void requestLogin(Context context, LoginSmsModel verifySmsModel, QuickLoginListener listener) {
        startQuickLogin(context, verifySmsModel, listener);
    }

    /**
     * Each guard calls onError(-1, ...) at most once and returns, so the SDK network query only
     * runs once permission, the remote flag and both credentials are present.
     */
    private void startQuickLogin(final Context context, final LoginSmsModel verifySmsModel, final QuickLoginListener listener) {
        if (!PermissionUtils.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            if (listener != null) {
                listener.onError(-1, "permission is failed");
            }
            return;
        }
        // The default is false, so one-key login stays off unless remote config turns
        // "yd_quick_login" on.
        boolean isEnable = RemoteConfigManager.getInstance().getBoolean("yd_quick_login", false);
        if (!isEnable) {
            if (listener != null) {
                listener.onError(-1, "remote config is false");
            }
            LogUtils.info("OneKeyLoginManager", "remote config is false");
            return;
        }
        // Both values come from manifest meta-data with any "mc_" prefix removed; an absent or
        // empty value ends the flow here.
        String id = getAppId();
        String key = getAppKey();
        if (StringUtils.isEmpty(id) || StringUtils.isEmpty(key)) {
            if (listener != null) {
                listener.onError(-1, "appId or appKey is null");
            }
            LogUtils.info("OneKeyLoginManager", "appId or appKey is null");
            return;
        }
        // The returned JSON must carry "operatortype" and "networktype" as ints; otherwise getInt
        // throws and the catch below reports a JSON error.
        JSONObject result = ssoClient.getNetworkType(context); //获取网络状态
        //如果返回null
        if (result == null) {
            if (CallalinConfig.isDebuggable()) {
                ToastUtils.showToast("一键登录获取网络状态失败");
            }
            if (listener != null) {
                listener.onError(-1, "mobile get net type error");
            }
            LogUtils.info("OneKeyLoginManager", "get net type error");
            return;
        }
        try {
            // operatorType is passed on so that later failure reports can be labelled per
            // operator.
            int operatorType = result.getInt("operatortype");
            int netType = result.getInt("networktype");
            if (!isNetworkSupported(operatorType, netType)) {
                if (listener != null) {
                    listener.onError(-1, "mobile getNetworkType is not valid");
                }
            } else {
                fetchPhoneNumber(context, id, key, operatorType, verifySmsModel, listener);
            }
        } catch (JSONException e) {
            if (CallalinConfig.isDebuggable()) {
                ToastUtils.showToast("一键登录获取网络状态失败," + "json解析错误");
            }
            LogUtils.info("OneKeyLoginManager", "json error");
            if (listener != null) {
                listener.onError(-1, "mobile get number json error");
            }
        }
    }

    /**
     * The outcome arrives in the SDK callback. Each failure path both calls onError and records a
     * stat event through reportCallFailure, while success builds the model.
     */
    private void fetchPhoneNumber(Context context, String id, String key, final int operatorType, final LoginSmsModel verifySmsModel, final QuickLoginListener listener) {
        ssoClient.getPhoneInfo(id, key, jObj -> {
            if (jObj == null) {
                if (CallalinConfig.isDebuggable()) {
                    ToastUtils.showToast("jObj为空");
                }
                if (listener != null) {
                    listener.onError(-1, "mobile get number json is null");
                }
                reportCallFailure(operatorType, "mobile get number json is null");
                return;
            }
            // optInt yields 0 when "resultCode" is absent; the code is used only as failure
            // detail, so a missing code is reported as "0".
            int code = jObj.optInt("resultCode");
            // A response without "securityphone" counts as a failure even if it carries a
            // resultCode.
            if (!jObj.has("securityphone")) {
                if (CallalinConfig.isDebuggable()) {
                    ToastUtils.showToast("获取手机号失败" + jObj.toString());
                }

                if (listener != null) {
                    listener.onError(-1, "mobile get number is error" + jObj.toString());
                }
                reportCallFailure(operatorType, "" + code);
                LogUtils.info("OneKeyLoginManager", "get phone failed");
                return;
            }
            // The key being present is not enough: an empty value still falls to the failure
            // branch below.
            String phoneNumber = jObj.optString("securityphone");
            if (StringUtils.isNotEmpty(phoneNumber)) {
                if (listener != null) {
                    // The model is built only when there is a listener; copyLoginOptions then
                    // carries the extra data and the skip-real-name flag over from the SMS model.
                    QuickLoginModel quickLoginModel = new QuickLoginModel(phoneNumber, operatorType, true);
                    QuickLoginUtils.copyLoginOptions(verifySmsModel, quickLoginModel);
                    listener.onModelReady(quickLoginModel);
                }
            } else {
                if (listener != null) {
                    listener.onError(-1, "mobile phoneNumber is null" + jObj.toString());
                }
                reportCallFailure(operatorType, "" + code);
            }
        });
    }

    /**
     * Operator type 1 gets the first event label; every other value, including 3 and -1, gets the
     * second. str2 is passed empty, so reportLoginEvent leaves it out of the stat map.
     */
    private void reportCallFailure(int operatorType, String str1) {
        if (1 == operatorType) {
            QuickLoginUtils.reportLoginEvent("移动-一键登录页调起失败", str1, "");
            return;
        }
        QuickLoginUtils.reportLoginEvent("电信-一键登录页调起失败", str1, "");
    }

    /**
     * 获取token
     */
    public void fetchToken(final LoginResultListener listener) {

        // The listener is called here without a null check, so callers must pass one.
        String id = getAppId();
        String key = getAppKey();
        if (StringUtils.isEmpty(id) || StringUtils.isEmpty(key)) {
            LogUtils.info("OneKeyLoginManager", "appId or appKey is null");
            listener.onFailure("appId or appKey is null");
            return;
        }
        // loginAuth runs without the permission, remote-flag and network checks of
        // startQuickLogin; the token or the failure text comes back in onGetTokenComplete.
        ssoClient.loginAuth(id, key, new com.cmic.sso.sdk.auth.TokenListener() {

            @Override
            public void onGetTokenComplete(JSONObject jObj) {
                // On success the listener gets the "token" string; otherwise it gets "result is
                // null" or the whole response JSON as text.
                if (jObj == null) {
                    listener.onFailure("result is null");
                } else if (jObj.has("token")) {
                    String token = jObj.optString("token");
                    listener.onSuccess(token);
                } else {
                    listener.onFailure(jObj.toString());
                }
            }
        });
    }

    /**
     * A pair passes only when networkType is 1 or 3 and operatorType is 1 or 3, and each passing
     * case logs two analytics events first; for example operatorType 2 with networkType 1 returns
     * false.
     */
    private boolean isNetworkSupported(int operatorType, int networkType) {
        if (networkType == 1 || networkType == 3) {
            if (operatorType == 1) {
                AuthUtils.onEvent("移动-2/3/4G用户请求一键登录");
                AuthUtils.onEvent("本地sdk与移动sdk判断对比-一致");
                return true;
            }
            if (operatorType == 3) {
                AuthUtils.onEvent("电信-4G用户请求一键登录");
                AuthUtils.onEvent("本地sdk与移动sdk判断对比-不一致");
                return true;
            }
        }

        LogUtils.info("OneKeyLoginManager", "net is not support");
        return false;
    }

    /**
     * Returns "" when the meta-data or the key is missing, which callers treat as absent
     * credentials. String.valueOf also accepts a non-string value, so an Integer 12345 becomes
     * "12345".
     */
    private String getAppId() {
        String id = "";
        Bundle applicationInfo = DeviceUtils.getAppMetaData();
        if (applicationInfo != null) {
            Object object = applicationInfo.get("account_cmcc_appId");
            if (object != null) {
                id = String.valueOf(object);
            }
        }
        // Removes a leading "mc_", so "mc_300" becomes "300".
        if (id.startsWith("mc_")) {
            id = id.substring(3);
        }
        return id;
    }

    /**
     * Same lookup and prefix handling as getAppId, using the key "account_cmcc_appKey".
     */
    private String getAppKey() {
        String key = "";
        Bundle applicationInfo = DeviceUtils.getAppMetaData();
        if (applicationInfo != null) {
            Object object = applicationInfo.get("account_cmcc_appKey");
            if (object != null) {
                key = String.valueOf(object);
            }
        }
        if (key.startsWith("mc_")) {
            key = key.substring(3);
        }
        return key;
    }

}
