/*
 * On Android 8.0 (API 26) and later, deletes the channel with the legacy id and creates the
 * low-importance trace channel if it does not exist yet. Repeated calls only repeat the delete,
 * because creation is skipped once the channel is present.
 */
package cn.callalin.android.voyager.lib.framework.route;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import cn.callalin.android.core.config.CallalinConfig;

public class TraceNotificationChannel {

    public static String legacyChannelId = "100";

    public static String channelId = "101";

    private static String channelName = "后台录轨迹的通知";

    public static void ensureChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notifyMgr = (NotificationManager) CallalinConfig.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notifyMgr != null) {
                notifyMgr.deleteNotificationChannel(legacyChannelId);
                if (notifyMgr.getNotificationChannel(channelId) == null) {
                    NotificationChannel channel = new NotificationChannel(channelId, channelName,
                            NotificationManager.IMPORTANCE_LOW);
                    // Sound, lights and vibration are all switched off, and the vibration pattern
                    // is a single zero, so the channel posts silently.
                    channel.setSound(null, null);
                    channel.enableLights(false);
                    channel.enableVibration(false);
                    channel.setVibrationPattern(new long[]{0});
                    notifyMgr.createNotificationChannel(channel);
                }
            }
        }
    }
}
