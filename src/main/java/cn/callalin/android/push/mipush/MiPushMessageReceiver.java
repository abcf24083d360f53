/*
 * Handles Xiaomi push callbacks. An arrived notification is parsed into PushData, counted in
 * statistics and rebroadcast through PushManager, and a clicked one opens the push activity. A
 * successful register command hands its token to PushManager, and permission requests are
 * forwarded as a local broadcast. Each arrival and command result is also written to the log and
 * to a file log.
 */
package cn.callalin.android.push.mipush;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.FileLogUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StatUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.push.PushManager;
import cn.callalin.android.push.data.PushData;
import cn.callalin.android.push.data.PushRegistration;
import cn.callalin.android.push.helper.PushUtils;

import com.alibaba.fastjson.JSON;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.HashMap;
import java.util.Map;

public class MiPushMessageReceiver extends PushMessageReceiver {

    private static final String TAG = MiPushMessageReceiver.class.getSimpleName();

    private static final String GROUP = "core";

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // Returns before parsing, logging or counting anything when the SDK passes no message.
        if (message == null) {
            return;
        }
        PushData data = PushUtils.parsePushData(message.getContent());
        // Stays null unless the message carries a non-empty pid, so the statistics event is always
        // recorded, but with parameters (the pid under common.str1) and a PushManager broadcast
        // only for messages that have a pid.
        Map<String, Object> map = null;
        if (data != null && StringUtils.isNotEmpty(data.getPid())) {
            map = new HashMap<>();
            HashMap<String, String> common = new HashMap<>();
            common.put("str1", data.getPid());
            map.put("common", common);
            PushManager.getInstance().broadcastReceived(data);
        }
        StatUtils.onEventWithParams(GROUP, "MiPush message arrived", map, 0L);
        logMessage("mi-onNotificationMessageArrived:content=" + message.getContent()
                + ",topic=" + message.getTopic() + ",alias=" + message.getAlias());
    }

    @Override
    public void onNotificationMessageClicked(final Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        // The content is parsed at once, and only the activity launch is passed to ToastUtils.post
        // as a Runnable, tagged with the xiaomi channel; data and context are final so the
        // Runnable can capture them.
        final PushData data = PushUtils.parsePushData(message.getContent());

        ToastUtils.post(new Runnable() {
            @Override
            public void run() {
                PushUtils.launchPushActivity(context, data, "xiaomi");
            }
        });
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        super.onCommandResult(context, message);
        // Only a register command with result code 0 produces a registration; the token is the
        // first command argument.
        if ("register".equals(message.getCommand()) && message.getResultCode() == 0L) {
            PushRegistration data = new PushRegistration();
            data.setToken(CollectionUtils.getItem(message.getCommandArguments(), 0));
            data.setChannel("xiaomi");
            // Whether the Xiaomi token is primary is decided by PushManager.isXiaomiChannel at the
            // moment of registration.
            data.setPrimary(PushManager.getInstance().isXiaomiChannel());
            PushManager.getInstance().onChannelCallback(data);
            LogUtils.debug("mi-push", "xiaomi=> PrimaryPushChannel:" + data.isPrimary() + " PushToken:" + data.getToken());
        }
        logMessage("mi-onCommandResult:command=" + message.getCommand() + ",arguments=" + message.getCommandArguments()
                + ",resultCode=" + message.getResultCode() + ",reason=" + message.getReason());
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        super.onRequirePermissions(context, permissions);
        // Receivers registered with LocalBroadcastManager for this action get the requested
        // permission names as a String array extra.
        Intent intent = new Intent("__action_push_permission_required");
        intent.putExtra("__action_push_permission_extra", permissions);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        Log.e(TAG, "onRequirePermissions is called. need permission" + JSON.toJSONString(permissions));
    }

    /**
     * Writes each line both to the regular log and to the file log under the PUSH tag.
     */
    private void logMessage(String result) {
        LogUtils.info("mi-push", result);
        FileLogUtils.write("PUSH", result);
    }
}
