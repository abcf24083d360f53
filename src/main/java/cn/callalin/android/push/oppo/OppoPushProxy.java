/*
 * Connects the app's push framework to the coloros mcssdk channel. setContext registers with the
 * key and secret from OppoConfig and passes pushCallback, and the SDK reports results back through
 * that callback. Only a successful onRegister sends data back into the app's PushManager, as a
 * primary registration tagged "oppo"; every other callback only logs. The remaining lifecycle
 * hooks call the SDK singleton inside try/catch, so an SDK exception is logged and never reaches
 * the caller.
 */
package cn.callalin.android.push.oppo;

import android.content.Context;

import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.push.PushHandler;
import cn.callalin.android.push.PushManager;
import cn.callalin.android.push.data.PushRegistration;
import cn.callalin.android.push.mipush.MiPushTopics;

import com.coloros.mcssdk.callback.PushCallback;
import com.coloros.mcssdk.mode.SubscribeResult;
import com.sina.weibo.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Push channel handler backed by the coloros mcssdk. PushHandler lifecycle calls are forwarded to
 * the SDK's PushManager.getInstance(), and SDK exceptions are caught and logged.
 */
public class OppoPushProxy extends PushHandler {

    /**
     * Extends PushAdapter so each SDK result arrives here; apart from onRegister, every override
     * only writes a success or failure log line keyed on code.
     */
    private PushCallback pushCallback = new com.coloros.mcssdk.callback.PushAdapter() {
        @Override
        public void onRegister(int code, String msg) {
            // Code 0 is success; on success msg holds the push token that becomes the registration
            // id, otherwise msg is the SDK's error text and nothing is reported to PushManager.
            if (code == 0) {
                PushRegistration pushRegistration = new PushRegistration(msg, "oppo");
                // Marks this channel's token as the primary registration before it is handed to
                // PushManager.
                pushRegistration.setPrimary(true);
                // The only place this handler feeds a result back to the shared PushManager.
                PushManager.getInstance().onChannelCallback(pushRegistration);
                LogUtils.error("OppoPushProxy", "oppo PushToken = " + msg);
            } else {
                LogUtils.error("OppoPushProxy", "注册失败  code=" + code + ",msg=" + msg);
            }
        }

        @Override
        public void onUnRegister(int code) {
            if (code == 0) {
                LogUtils.debug("OppoPushProxy", "注销成功  code=" + code);
            } else {
                LogUtils.debug("OppoPushProxy", "注销失败  code=" + code);
            }
        }

        @Override
        public void onGetAliases(int code, List<SubscribeResult> list) {
            if (code == 0) {
                LogUtils.debug("OppoPushProxy", "获取别名成功  code=" + code + ",msg=" + Arrays.toString(list.toArray()));
            } else {
                LogUtils.debug("OppoPushProxy", "获取别名失败  code=" + code);
            }
        }

        @Override
        public void onSetAliases(int code, List<SubscribeResult> list) {
            if (code == 0) {
                LogUtils.debug("OppoPushProxy", "设置别名成功  code=" + code + ",msg=" + Arrays.toString(list.toArray()));
            } else {
                LogUtils.debug("OppoPushProxy", "设置别名失败  code=" + code);
            }
        }

        @Override
        public void onUnsetAliases(int code, List<SubscribeResult> list) {
            if (code == 0) {
                LogUtils.debug("OppoPushProxy", "取消别名成功  code=" + code + ",msg=" + Arrays.toString(list.toArray()));
            } else {
                LogUtils.debug("OppoPushProxy", "取消别名失败  code=" + code);
            }
        }

        @Override
        public void onSetTags(int code, List<SubscribeResult> list) {
            if (code == 0) {
                LogUtils.debug("OppoPushProxy", "设置标签成功  code=" + code + ",msg=" + Arrays.toString(list.toArray()));
            } else {
                LogUtils.debug("OppoPushProxy", "设置标签失败  code=" + code);
            }
        }

        @Override
        public void onUnsetTags(int code, List<SubscribeResult> list) {
            if (code == 0) {
                LogUtils.debug("OppoPushProxy", "取消标签成功  code=" + code + ",msg=" + Arrays.toString(list.toArray()));
            } else {
                LogUtils.debug("OppoPushProxy", "取消标签失败  code=" + code);
            }
        }

        @Override
        public void onGetTags(int code, List<SubscribeResult> list) {
            if (code == 0) {
                LogUtils.debug("OppoPushProxy", "获取标签成功  code=" + code + ",msg=" + Arrays.toString(list.toArray()));
            } else {
                LogUtils.debug("OppoPushProxy", "获取标签失败  code=" + code);
            }
        }

        @Override
        public void onGetPushStatus(int code, int status) {
            // The state is logged as normal only when both the call code and the reported status
            // are 0; any other pair is logged as an error.
            if (code == 0 && status == 0) {
                LogUtils.debug("OppoPushProxy", "Push状态正常  code=" + code + ",status=" + status);
            } else {
                LogUtils.debug("OppoPushProxy", "Push状态错误  code=" + code + ",status=" + status);
            }
        }

        @Override
        public void onGetNotificationStatus(int code, int status) {
            // Same rule as the push status: both code and status must be 0.
            if (code == 0 && status == 0) {
                LogUtils.debug("OppoPushProxy", "通知状态正常  code=" + code + ",status=" + status);
            } else {
                LogUtils.debug("OppoPushProxy", "通知状态错误  code=" + code + ",status=" + status);
            }
        }

        @Override
        public void onSetPushTime(int code, String msg) {
            LogUtils.debug("OppoPushProxy", "SetPushTime code=" + code + ",result:" + msg);
        }
    };

    @Override
    public void setContext(Context context) {
        // The base class receives the context before registration starts, and the same context is
        // used to read the key and secret.
        super.setContext(context);
        try {
            // Registration is asynchronous: this call returns before the token is known, and the
            // result comes back later through pushCallback.onRegister.
            com.coloros.mcssdk.PushManager.getInstance().register(context, OppoConfig.getAppKey(context), OppoConfig.getAppSecret(context), pushCallback);
        } catch (Exception e) {
            LogUtils.error("OppoPushProxy", e.getMessage());
        }
    }

    @Override
    public void onTimeRangeChanged(int start_hour, int start_minute, int end_hour, int end_minute) {
        try {
            // Passes the fixed list 0 through 6 to the SDK together with the start and end hour
            // and minute unchanged.
            com.coloros.mcssdk.PushManager.getInstance().setPushTime(Arrays.asList(0, 1, 2, 3, 4, 5, 6), start_hour, start_minute, end_hour, end_minute);
        } catch (Exception e) {
            LogUtil.e("OppoPushProxy", e.getMessage());
        }
    }

    @Override
    public void onInit() {
        try {
            // onInit asks the SDK to pause push; a failure is only logged.
            com.coloros.mcssdk.PushManager.getInstance().pausePush();
        } catch (Exception e) {
            LogUtil.e("OppoPushProxy", e.getMessage());
        }
    }

    @Override
    public void onStop() {
        try {
            // onStop asks the SDK to resume push; a failure is only logged.
            com.coloros.mcssdk.PushManager.getInstance().resumePush();
        } catch (Exception e) {
            LogUtil.e("OppoPushProxy", e.getMessage());
        }
    }

    @Override
    public void onStatusChanged(int status) {

    }

    @Override
    public void onDestroy() {
        // Hands MiPushTopics.syncTopics a one-element topic list when this handler is destroyed.
        MiPushTopics.syncTopics(new ArrayList<String>() {{
            add("backup_mipush_in_oppo");
        }});
    }
}
