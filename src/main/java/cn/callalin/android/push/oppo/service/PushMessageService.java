/*
 * Receives the mcssdk's command, app and SPT data messages. Each overload first passes the message
 * to the SDK base class and then writes a debug log. The SPT data overload hands the base class
 * the application context rather than the context it was given.
 */
package cn.callalin.android.push.oppo.service;

import android.content.Context;

import cn.callalin.android.core.utils.LogUtils;

import com.coloros.mcssdk.PushService;
import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.CommandMessage;
import com.coloros.mcssdk.mode.SptDataMessage;

public class PushMessageService extends PushService {

    @Override
    public void processMessage(Context context, CommandMessage commandMessage) {
        super.processMessage(context, commandMessage);
        LogUtils.debug("PushMessageService", "Receive CommandMessage");
    }

    @Override
    public void processMessage(Context context, AppMessage appMessage) {
        super.processMessage(context, appMessage);
        LogUtils.debug("PushMessageService", "Receive AppMessage:" + appMessage.getContent());
    }

    @Override
    public void processMessage(Context context, SptDataMessage sptDataMessage) {
        // Uses the application context, unlike the other two overloads.
        super.processMessage(context.getApplicationContext(), sptDataMessage);
        LogUtils.debug("PushMessageService", "Receive SptDataMessage:" + sptDataMessage.getContent());
    }
}
