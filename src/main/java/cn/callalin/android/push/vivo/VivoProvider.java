package cn.callalin.android.push.vivo;

import android.content.Context;
import android.content.Intent;

import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.push.PushHandler;
import cn.callalin.android.push.mipush.MiPushTopics;

import java.util.ArrayList;

/**
 * Push handler for the vivo channel: registration is handed to the vivo push service, whose token
 * comes back by broadcast to VivoPushReceiver and on to PushManager.onChannelCallback. The service
 * keeps no time range or pause state.
 */
public class VivoProvider extends PushHandler {

    private static final String SERVICE_PACKAGE = "com.vivo.pushservice";

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        Intent intent = new Intent("com.vivo.pushservice.action.REGISTER").setPackage(SERVICE_PACKAGE);
        intent.putExtra("appPackage", context.getPackageName());
        try {
            context.startService(intent);
        } catch (Exception e) {
            LogUtils.error("VivoProvider", "vivo push service: " + e.getMessage());
        }
    }

    @Override
    public void onInit() {
    }

    @Override
    public void onStatusChanged(int status) {
    }

    @Override
    public void onTimeRangeChanged(int startHour, int startMinute, int endHour, int endMinute) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        MiPushTopics.syncTopics(new ArrayList<String>() {{
            add("backup_mipush_in_vivo");
        }});
    }
}
