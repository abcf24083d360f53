package cn.callalin.android.core.identity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.callalin.android.core.utils.MiscUtils;
import cn.callalin.android.core.utils.StringUtils;

import java.util.Objects;

public class DeviceIdReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            // 取出DeviceId缓存到本地
            String deviceId = uri.getQueryParameter("deviceId");
            String from = uri.getQueryParameter("from");
            boolean permission = MiscUtils.parseBoolean(uri.getQueryParameter("permission"), false);
            if (!Objects.equals(from, context.getPackageName()) && !StringUtils.isEmpty(deviceId)) {
                DeviceIdManager.storeFromBroadcast(deviceId, permission);
            }
        }
    }
}
