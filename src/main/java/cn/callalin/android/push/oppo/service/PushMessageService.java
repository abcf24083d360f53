package cn.callalin.android.push.oppo.service;

import android.content.Context;

import cn.callalin.android.core.utils.LogUtils;

import com.coloros.mcssdk.PushService;
import com.coloros.mcssdk.e.a_2;
import com.coloros.mcssdk.e.b;
import com.coloros.mcssdk.e.d;

public class PushMessageService extends PushService {

    /**
     * Each override calls super first so the base service still handles the message. The subclass
     * only adds a debug log.
     */
    @Override
    public void a(Context context, b commandMessage) {
        super.a(context, commandMessage);
        LogUtils.debug("PushMessageService", "Receive CommandMessage");
    }

    @Override
    public void a(Context context, a_2 appMessage) {
        super.a(context, appMessage);
        LogUtils.debug("PushMessageService", "Receive AppMessage:" + appMessage.a());
    }

    @Override
    public void a(Context context, d sptDataMessage) {
        // Unlike the other overrides, super gets the application context here rather than the
        // context passed in.
        super.a(context.getApplicationContext(), sptDataMessage);
        LogUtils.debug("PushMessageService", "Receive SptDataMessage:" + sptDataMessage.a());
    }
}
