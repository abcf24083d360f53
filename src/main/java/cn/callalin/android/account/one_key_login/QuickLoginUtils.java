/*
 * Chooses the login route for a LoginSmsModel. Off the main thread the entry point reposts itself.
 * Without phone-state permission or a live Activity it falls back to AccountManager's SMS login.
 * Operator type 3, read from the SIM operator code, goes to DianxinLoginManager's auth page, and
 * every other type goes through OneKeyLoginManager to OneKeyLoginActivity. Any one-key error
 * dismisses the loading dialog and falls back to SMS login. copyLoginOptions and reportLoginEvent
 * are shared helpers used by the login managers.
 */
package cn.callalin.android.account.one_key_login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.common.AuthUtils;
import cn.callalin.android.account.data.LoginSmsModel;
import cn.callalin.android.account.one_key_login.activity.OneKeyLoginActivity;
import cn.callalin.android.account.one_key_login.listener.QuickLoginListener;
import cn.callalin.android.account.one_key_login.model.QuickLoginModel;
import cn.callalin.android.account.ui.LoadingDialog;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.ActivityUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.PermissionUtils;
import cn.callalin.android.core.utils.StatUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class QuickLoginUtils {

    public static void quickLogin(final Context context, final LoginSmsModel model) {
        // The method reposts itself through ToastUtils.post and returns; when the repost runs,
        // this check is repeated before anything else.
        if (!ToastUtils.isMainThread()) {
            ToastUtils.post(()->quickLogin(context, model));
            return;
        }
        // 是否具有读取手机号码权限
        if (!PermissionUtils.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            //没有读取手机号权限，默认短信登录
            AccountManager.getInstance().startSmsLogin(context, model);
            return;
        }
        // 获取运营商类型
        final int operatorType = getOperatorType();
        // Falls back to CallalinConfig's current Activity when the context does not give a live
        // one; if neither is usable, SMS login starts with the original context.
        Activity activity = ActivityUtils.getActivity(context);
        if (activity == null || activity.isFinishing()) {
            activity = CallalinConfig.getCurrentActivity();
        }
        if (activity == null || activity.isFinishing()) {
            LogUtils.error("QuickLoginUtils", "context not exit");
            AccountManager.getInstance().startSmsLogin(context, model);
            return;
        }
        // Each listener callback dismisses this dialog before moving on, and setCancelable lets
        // the user close it.
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.setCancelable(true);
        loadingDialog.setMessage("请稍等...");
        if (operatorType == 3) { // 电信
            DianxinLoginManager dianxinLoginManager = new DianxinLoginManager();
            // activity is reassigned above, so it is not effectively final and cannot be captured
            // by the anonymous class; this copy can.
            final Activity finalActivity = activity;
            dianxinLoginManager.requestLogin(model, new QuickLoginListener() {
                @Override
                public void onModelReady(QuickLoginModel quickLoginModel) {
                    loadingDialog.dismiss();
                    dianxinLoginManager.openAuthPage(finalActivity, quickLoginModel);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    loadingDialog.dismiss();
                    // Errors fall back to SMS login, and the message is shown as a toast only in
                    // debug builds.
                    AccountManager.getInstance().startSmsLogin(finalActivity, model);
                    if (CallalinConfig.isDebuggable()) {
                        ToastUtils.showToast(errorMsg);
                    }
                }
            });
            return;
        }
        // 获取号码
        fetchPhoneAndLogin(context, model, loadingDialog);
    }

    /**
     * Does nothing if either model is null; otherwise it copies the extra data and the
     * skip-real-name flag.
     */
    static void copyLoginOptions(LoginSmsModel verifySmsModel, QuickLoginModel quickLoginModel) {
        if (verifySmsModel != null && quickLoginModel != null) {
            quickLoginModel.setExtraData(verifySmsModel.getExtraData());
            quickLoginModel.setSkipAuthRealName(verifySmsModel.isSkipAuthRealName());
        }
    }

    /**
     * Uses a fresh OneKeyLoginManager each call. In onModelReady the parameter model shadows the
     * outer LoginSmsModel, while the model used in onError is the outer LoginSmsModel.
     */
    private static void fetchPhoneAndLogin(Context context, LoginSmsModel model, LoadingDialog loadingDialog) {
        OneKeyLoginManager manager = new OneKeyLoginManager();
        // 获取手机号码
        manager.requestLogin(context, model, new QuickLoginListener() {
            @Override
            public void onModelReady(QuickLoginModel model) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                OneKeyLoginActivity.start(context, model);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                AccountManager.getInstance().startSmsLogin(context, model);
                if (CallalinConfig.isDebuggable()) {
                    ToastUtils.showToast(errorMsg);
                }
            }
        });
    }

    /**
     * Both a null TelephonyManager and an empty SIM operator return -1 with the same event, while
     * an unlisted code returns -1 with a different event; for example "46011" returns 3.
     */
    private static int getOperatorType() {
        // 获取运营商：1 移动、2 联通、3 电信、-1 异常
        TelephonyManager manager = (TelephonyManager) CallalinConfig.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            AuthUtils.onEvent("本地sdk判断运营商失败-无sim卡");
            return -1;
        }
        if (StringUtils.isEmpty(manager.getSimOperator())) {
            AuthUtils.onEvent("本地sdk判断运营商失败-无sim卡");
            return -1;
        }
        switch (manager.getSimOperator()) {
            case "46000":
            case "46002":
            case "46007":
            case "46008":
                AuthUtils.onEvent("本地sdk判断运营商成功-移动");
                return 1;
            case "46001":
            case "46006":
            case "46009":
                AuthUtils.onEvent("本地sdk判断运营商成功-联通");
                return 2;
            case "46003":
            case "46005":
            case "46011":
                AuthUtils.onEvent("本地sdk判断运营商成功-电信");
                return 3;
            default:
                AuthUtils.onEvent("本地sdk判断运营商失败-有sim卡");
                return -1;
        }
    }

    /**
     * Builds {"common": {"str1": ..., "str2": ...}}, leaving out empty values; for example ("x",
     * "42", "") sends {"common": {"str1": "42"}} under event "x" with the cached app key.
     */
    public static void reportLoginEvent(String event, String str1, String str2) {
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> deliveryData = new HashMap<>();
        if (StringUtils.isNotEmpty(str1)) {
            deliveryData.put("str1", str1);
        }
        if (StringUtils.isNotEmpty(str2)) {
            deliveryData.put("str2", str2);
        }
        map.put("common", deliveryData);
        StatUtils.onEventWithParams(AuthUtils.APP_KEY_CACHE, event, map, 0L);
    }
}
