/*
 * Runs as a foreground service that drives an AMap location client and relays each successful fix
 * to a bound client over Messenger IPC. A client binds and sends message 200 with its replyTo
 * Messenger. From then on it receives every successful fix as message 210, with the AMapLocation
 * under "track_location"; before that handshake, fixes are not sent. Messages 211, 212 and 213
 * only rewrite the foreground notification with paused, recording or total-distance text. onCreate
 * posts the notification, onStartCommand starts locating when no client is running, and onDestroy
 * releases the client.
 */
package cn.callalin.android.voyager.lib.business.record2.engine;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.download.DownloadUtils;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.business.dev.DevConfig;
import cn.callalin.android.voyager.lib.business.record2.helper.RecordLog;
import cn.callalin.android.voyager.lib.framework.location.LocationUtils;
import cn.callalin.android.voyager.lib.framework.route.TraceNotificationChannel;
import cn.callalin.android.voyager.lib.framework.route.TraceRecorder;
import cn.callalin.android.voyager.lib.util.FormatUtils;
import cn.callalin.android.voyager.lib.util.ToastUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.lang.ref.WeakReference;

public class RecordService extends Service {
    private AMapLocationClient locationClient; //声明定位服务

    /**
     * Previous successful fix, used as the base when LocationJitter rewrites the next fix.
     */
    private AMapLocation lastLocation = null;

    /**
     * Created in onCreate only when DevConfig.recordRandom is on; stays null otherwise.
     */
    private LocationJitter debugger;

    /**
     * 接收定位数据的监听函数
     */
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A null callback only raises a toast and forwards nothing; it uses the same "noAuth"
            // key as the authentication-failure branch below.
            if (aMapLocation == null) {
                ToastUtils.showToastWithInterval("noAuth",
                        10000L, "轨迹定位失败");
                return;
            }
            // Every non-null fix is logged before the success check, so failed fixes are logged
            // too.
            TraceRecorder.getInstance().logLocation(aMapLocation);

            // With the random-data switch on, the error code is forced to success, so every fix,
            // even a failed one, takes the success path.
            if (DevConfig.recordRandom) {
                // 测试随机数据的开关
                aMapLocation.setErrorCode(AMapLocation.LOCATION_SUCCESS);
            }
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                RecordLog.logDebug("RecordService", RecordService.this + ",onLocationChanged" +
                        ", lat=" + aMapLocation.getLatitude() + ", lng=" + aMapLocation.getLongitude());
                // 测试随机数据的开关
                if (DevConfig.recordRandom && lastLocation != null && debugger != null) {
                    debugger.jitterLocation(aMapLocation, lastLocation);
                }
                sendLocationToClient(aMapLocation);
                // Stored after sending, so the next fix is jittered against this one.
                lastLocation = aMapLocation;
            } else {
                if (aMapLocation.getErrorCode() == AMapLocation.ERROR_CODE_FAILURE_AUTH) {
                    ToastUtils.showToastWithInterval("noAuth",
                            10000L, "高德定位鉴权失败");
                } else if (aMapLocation.getErrorCode() == AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES) {
                    ToastUtils.showToastWithInterval("nonEnoughSatellite",
                            10000L, "定位失败，由于设备当前 GPS 状态差,建议持设备到相对开阔的露天场所再次尝试");
                } else {
                    // Debuggable builds add the error code to the text; both variants use the
                    // "locateFailure" key with a 60000 ms interval.
                    if (CallalinConfig.isDebuggable()) {
                        ToastUtils.showToastWithInterval("locateFailure", 60000L,
                                "轨迹定位失败,错误码:" + aMapLocation.getErrorCode());
                    } else {
                        ToastUtils.showToastWithInterval("locateFailure", 60000L, "轨迹定位失败");
                    }
                }
                RecordLog.logDebug("RecordService", "定位失败, error=" + aMapLocation.getErrorCode());
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Loads the DevConfig switches first, because recordRandom is read just below and by the
        // location callback.
        DevConfig.loadSwitches();
        TraceNotificationChannel.ensureChannel();
        // The channel is ensured before startForeground posts notification 100; later notify calls
        // with id 100 replace this notification.
        startForeground(100, buildNotification("记录轨迹中", "正在后台记录轨迹"));
        if (DevConfig.recordRandom) {
            // 随机数据
            debugger = new LocationJitter();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RecordLog.logDebug("RecordService", "onStartCommand");
        // A repeated start command does not restart a running client; a new client is built only
        // when none exists or the current one is not started.
        if (locationClient == null || !locationClient.isStarted()) {
            startLocation();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Handles messages from the bound client on the Looper of the thread that created it. It holds
     * the service only weakly: once the service is gone, cases 211, 212 and 213 do nothing, while
     * 200 still replies.
     */
    private static class TrackHandler extends Handler {
        private final WeakReference<RecordService> serviceRef;
        /**
         * Set by message 200 and read by sendLocationToClient; a later 200 replaces it, so only
         * the most recent client receives fixes.
         */
        public Messenger replyMessenger;

        public TrackHandler(RecordService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            RecordService recordService = serviceRef.get();
            switch (msg.what) {
                case 200:
                    replyMessenger = msg.replyTo;
                    // Answers with 201 so the client learns that messages flow both ways.
                    Message message = Message.obtain();
                    message.what = 201;
                    Bundle bundle = new Bundle();
                    bundle.putString("msg", "录制模块已准备好，你可以向我消息了");
                    message.setData(bundle);
                    try {
                        replyMessenger.send(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case 211:
                    if (recordService != null) {
                        recordService.pauseRecording();
                        ToastUtils.showToast("已暂停记录轨迹");
                    }
                    break;
                case 212:
                    if (recordService != null) {
                        recordService.resumeRecording();
                        ToastUtils.showToast("已恢复记录轨迹");
                    }
                    break;
                case 213:
                    if (recordService != null) {
                        // arg1 carries the total distance, which showDistance formats with
                        // FormatUtils.formatDistance.
                        recordService.showDistance(msg.arg1);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    private TrackHandler handler = new TrackHandler(this);
    /**
     * onBind returns this Messenger's binder, so every bound client talks to the same handler and
     * shares its replyMessenger.
     */
    private Messenger messenger = new Messenger(handler);
    /**
     * Cached by createForegroundNotification on API 26 and above; the other notification methods
     * fetch their own manager.
     */
    private NotificationManager notificationManager = null;
    /**
     * Keeps createForegroundNotification from re-creating its package-named channel on later
     * starts within the same service instance.
     */
    boolean channelCreated = false;

    @Override
    public IBinder onBind(Intent intent) {
        Toast.makeText(getApplicationContext(), "已开启轨迹记录服务", Toast.LENGTH_SHORT).show();
        return this.messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
        // releaseLocation dereferences locationClient, which startLocation assigns on the first
        // start command.
        releaseLocation();
        Toast.makeText(getApplicationContext(), "已关闭轨迹记录服务", Toast.LENGTH_SHORT).show();
    }

    /**
     * Background mode is switched off first, and the true argument also removes its notification;
     * then updates stop before onDestroy frees the client.
     */
    private void releaseLocation() {
        // 关闭后台定位
        locationClient.disableBackgroundLocation(true);
        // 停止定位
        locationClient.stopLocation();
        locationClient.onDestroy();
    }

    private void startLocation() {
        // Every call releases any previous client and builds a new one.
        if (locationClient != null) {
            releaseLocation();
        }
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationListener(locationListener);
        //开启后台定位
        locationClient.enableBackgroundLocation(2000, createForegroundNotification());
        //设置定位参数
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Transport);
        // Without GPS nothing is configured or started, and the new client stays unstarted, so the
        // next start command builds another one.
        if (LocationUtils.isGpsEnabled()) {
            //设置定位模式为仅设备模式
            mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
            // 测试随机数据的开关
            if (DevConfig.recordRandom) {
                // Overrides the device-only mode set just above, so with random data on, fixes
                // come from low-power network positioning instead of GPS.
                mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            }
            // Asks for a fix every 1000 ms and skips the address lookup for each fix.
            mOption.setInterval(1000L);
            mOption.setNeedAddress(false);
            //关闭高德定位缓存
            mOption.setLocationCacheEnable(false);
            mOption.setMockEnable(true);
            mOption.setSensorEnable(true);
            mOption.setHttpTimeOut(20000);
            mOption.setLocationCacheEnable(false);
            locationClient.setLocationOption(mOption);
            locationClient.stopLocation();
            locationClient.startLocation();
        } else {
            ToastUtils.showToast("轨迹定位失败，请打开gps开关后重新录制");
        }
    }

    /**
     * 暂停录制轨迹
     */
    public void pauseRecording() {
        // Does nothing before startLocation has created a client; otherwise only notification 100
        // changes, and locationClient is left as it is.
        if (locationClient != null) {
            RecordLog.logDebug("RecordService", "pauseLocation，暂停定位");
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(100, buildNotification("暂停中", "已停止后台记录轨迹"));
        }
    }

    /**
     * 恢复录制轨迹
     */
    public void resumeRecording() {
        if (locationClient != null) {
            RecordLog.logDebug("RecordService", "pauseLocation，恢复定位");
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.notify(100, buildNotification("记录轨迹中", "正在后台记录轨迹"));
            }
        }
    }

    /**
     * Unlike pause and resume, this needs no location client; it rewrites notification 100 with
     * the formatted total.
     */
    public void showDistance(int distance) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(100, buildNotification("记录轨迹中", "总里程: "
                    + FormatUtils.formatDistance(distance)));
        }
    }

    /**
     * 将定位的信息发送给客户端
     */
    private void sendLocationToClient(AMapLocation aMapLocation) {
        // Before a client has sent message 200 there is no one to reply to, so the fix is not
        // sent.
        if (handler.replyMessenger != null) {
            Message message = Message.obtain(handler);
            message.what = 210;
            Bundle bundle = new Bundle();
            // AMapLocation is Parcelable, so the whole fix travels in the bundle.
            bundle.putParcelable("track_location", aMapLocation);
            message.setData(bundle);
            try {
                handler.replyMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    @SuppressLint("WrongConstant")
    private Notification createForegroundNotification() {
        Notification.Builder builder = null;
        Notification notification = null;
        // From API 26 a notification needs a channel, so one named after the package is created
        // once and passed to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Android O上对Notification进行了修改，如果设置的targetSDKVersion>=26建议使用此种方式创建通知栏
            if (null == notificationManager) {
                notificationManager = (NotificationManager) this.getSystemService(this.NOTIFICATION_SERVICE);
            }
            String channelId = this.getPackageName();

            if (!channelCreated) {
                //未设置通知渠道时重新创建
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "高德后台定位", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.enableLights(true);//是否开启指示灯
                notificationChannel.enableVibration(false);//是否允许震动
                notificationChannel.setLightColor(Color.BLUE); //指示灯颜色
                notificationChannel.setShowBadge(true); //是否在久按桌面图标时显示此渠道的通知
                notificationManager.createNotificationChannel(notificationChannel);
                channelCreated = true;
            }
            builder = new Notification.Builder(getApplicationContext(), channelId);
        } else {
            builder = new Notification.Builder(getApplicationContext());
        }
        // The second setSmallIcon call overrides the first, so callalin__ic_launcher is the icon
        // shown.
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(DownloadUtils.getAppLabel(this))
                .setContentText("正在后台定位中")
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.callalin__ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.callalin__ic_launcher))
                .setContentIntent(createContentIntent());
        notification = builder.build();
        return notification;
    }

    /**
     * Builds the notifications posted under id 100 on TraceNotificationChannel's channel; the
     * one-element vibrate pattern holds only a start delay, so no vibration runs.
     */
    private Notification buildNotification(String title, String content) {
        return new NotificationCompat.Builder(this, TraceNotificationChannel.channelId)
                .setContentTitle(title)
                .setContentText(content)
                .setVibrate(new long[]{0L})
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.callalin__ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.callalin__ic_launcher))
                .setContentIntent(createContentIntent())
                .build();
    }

    /**
     * Looks up the home activity by class name at runtime; if the lookup or intent creation
     * throws, null is returned and the notifications get no tap action.
     */
    private PendingIntent createContentIntent() {
        PendingIntent pendingIntent = null;
        try {
            Intent intent = new Intent(this, Class.forName("cn.callalin.android.voyager.home.MainActivity"));
            Bundle bundle = new Bundle();
            bundle.putInt("key_index", 2);
            intent.putExtras(bundle);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
            // refresh its extras.
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
            // 找不到首页时不设置点击跳转
        }
        return pendingIntent;
    }
}
