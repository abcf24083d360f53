/*
 * Handles Huawei push callbacks. A non-empty token is reported to PushManager as the primary
 * huawei channel, and an opened notification or a clicked notification button cancels the
 * notification whose id comes in the extras.
 */
package cn.callalin.android.push.huawei;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.push.PushManager;
import cn.callalin.android.push.data.PushRegistration;

import com.huawei.hms.support.api.push.PushReceiver;

public class HuaweiPushReceiver extends PushReceiver {

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        if (StringUtils.isNotEmpty(token)) {
            PushRegistration registration = new PushRegistration(token, "huawei");
            // Huawei tokens are always reported as primary, while for Xiaomi tokens the flag
            // depends on PushManager.isXiaomiChannel.
            registration.setPrimary(true);
            PushManager.getInstance().onChannelCallback(registration);
            LogUtils.error("HuaweiPushReceiver", "huawei PushToken =  " + token);
        } else {
            LogUtils.error("HuaweiPushReceiver", "token empty");
        }
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        super.onEvent(context, event, extras);
        // 通知被打开或通知按钮被点击时取消该通知
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // Zero is both the default for a missing key and the value that is skipped, so an
            // event without pushNotifyId cancels nothing.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notifyId);
            }
        }
    }

}
