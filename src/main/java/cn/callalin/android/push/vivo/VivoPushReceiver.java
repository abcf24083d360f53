package cn.callalin.android.push.vivo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.push.PushManager;
import cn.callalin.android.push.data.PushRegistration;

/**
 * The vivo push service's answer to VivoProvider's registration: its broadcast carries the
 * registration id ("regId"), which becomes the primary channel's token.
 */
public class VivoPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String regId = intent.getStringExtra("regId");
        if (StringUtils.isNotEmpty(regId)) {
            PushRegistration registration = new PushRegistration(regId, "vivo");
            registration.setPrimary(true);
            PushManager.getInstance().onChannelCallback(registration);
        }
    }
}
