/*
 * Turns location fixes into a four-level signal status and pushes it to registered listeners,
 * through a lazily created singleton that subscribes to LocationService once. Each fix, and each
 * listener registration, dispatches a status and re-arms a 3000 ms timeout check on a Handler; if
 * no fix arrived within that window, the check dispatches NONE. Every dispatch also decides
 * whether to speak a weak or lost signal prompt. That prompt is only spoken while recording
 * unpaused or navigating, and at most once per ten minutes.
 */
package cn.callalin.android.voyager.lib.business.map.controller;

import android.os.Handler;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.business.nav.run.NavRunChecker;
import cn.callalin.android.voyager.lib.business.record2.engine.RecordEngine;
import cn.callalin.android.voyager.lib.framework.location.LocationService;
import cn.callalin.android.voyager.lib.framework.location.LocationUtils;
import cn.callalin.android.voyager.lib.framework.model.VygLocation;
import cn.callalin.android.voyager.lib.framework.speech.VoicePromptManager;

import java.util.HashSet;
import java.util.Set;

public class GpsStatusController {

    private static final String TAG = GpsStatusController.class.getSimpleName();
    private Set<StatusListener> listeners = new HashSet<>();
    private long lastLocationTime = 0;
    private long lastNotifyTime = 0;
    /**
     * Created with no explicit Looper, so it posts to the looper of the thread that first calls
     * getInstance.
     */
    private Handler handler = new Handler();

    private static final class SingletonHolder {
        private static final GpsStatusController INSTANCE = new GpsStatusController();
    }

    public static GpsStatusController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private GpsStatusController() {
        LocationService.getInstance().addListener(locationListener);
    }

    public void addListener(StatusListener listener) {
        // Dispatches the current status before adding, so the new listener does not receive this
        // call; it also re-arms the timeout check.
        updateStatus(getSignalStatus(LocationService.getInstance().getLastLocation()));
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(StatusListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    private void updateStatus(GpsSignalStatus gpsSignalStatus) {
        dispatchStatus(gpsSignalStatus);
        scheduleTimeoutCheck();
    }

    private void scheduleTimeoutCheck() {
        // Removing first keeps only one check pending, so each update pushes the deadline 3000 ms
        // further out.
        handler.removeCallbacks(timeoutChecker);
        if (CollectionUtils.isNotEmpty(listeners) || RecordEngine.getInstance().isRecording()
                || NavRunChecker.isNavigating()) {
            // 存在listener，或正在记录轨迹，或正在导航，才去检测定位超时
            handler.postDelayed(timeoutChecker, 3000);
        }
    }

    private LocationService.LocationCallback locationListener = new LocationService.LocationCallback() {
        @Override
        public void onLocation(VygLocation location) {
            if (location != null) {
                // Stored before dispatch so the timeout check measures from the latest fix; a null
                // fix neither counts nor dispatches.
                lastLocationTime = System.currentTimeMillis();
                updateStatus(getSignalStatus(location));
            }
        }
    };

    private Runnable timeoutChecker = new Runnable() {
        @Override
        public void run() {
            // Example: with the last fix at 10000 ms and the check at 13500 ms, 3500 > 3000, so
            // NONE is dispatched and updateStatus posts the check again. If the gap is 3000 or
            // less, nothing is dispatched and the next fix re-arms the check.
            if (System.currentTimeMillis() - lastLocationTime > 3000) {
                updateStatus(GpsSignalStatus.NONE);
            }
        }
    };

    private GpsSignalStatus getSignalStatus(VygLocation location) {
        if (!LocationUtils.isGpsEnabled()) {
            // gps未启用，不输出信号状态
            return GpsSignalStatus.NONE;
        }
        if (location == null) {
            // 无法定位，无信号
            return GpsSignalStatus.NONE;
        }
        if (location.accuracy < 0) {
            // 无定位，无信号
            return GpsSignalStatus.NONE;
        }

        GpsSignalStatus status;
        // Bands by accuracy, each bound inclusive: 25 gives HIGHEST, 45 gives MIDDLE, 65 gives
        // LOWEST and 80 gives NONE.
        if (location.accuracy <= 30) {
            status = GpsSignalStatus.HIGHEST;
        } else if (location.accuracy <= 50) {
            status = GpsSignalStatus.MIDDLE;
        } else if (location.accuracy <= 70) {
            status = GpsSignalStatus.LOWEST;
        } else {
            status = GpsSignalStatus.NONE;
        }
        return status;
    }

    private void reportStatus(GpsSignalStatus gpsSignalStatus) {
        if ((RecordEngine.getInstance().isRecording() && !RecordEngine.getInstance().isPaused())
                || NavRunChecker.isNavigating()) {  // 导航或记录轨迹时报告信号，暂停记录时不报
            long now = System.currentTimeMillis();

            String content = null;
            // MIDDLE and HIGHEST leave content null, so only LOWEST and NONE can be spoken.
            if (gpsSignalStatus == GpsSignalStatus.NONE) {
                content = "GPS信号丢失";
            } else if (gpsSignalStatus == GpsSignalStatus.LOWEST) {
                content = "GPS信号弱";
            }

            // 距离上次报告要超过10分钟
            if (StringUtils.isNotEmpty(content) && (now - lastNotifyTime >= 10 * 60 * 1000)) {
                // The window is 600000 ms, measured from the last spoken prompt rather than from
                // the last bad status.
                VoicePromptManager.getInstance().enqueueSpeech(content, true);
                lastNotifyTime = System.currentTimeMillis();
            }
        } else {
            // 如果不在导航或记录轨迹，则重置上次播报时间。
            // 这样就能使导航/记录轨迹一开始就收到提示
            lastNotifyTime = 0;
        }
    }

    private void dispatchStatus(GpsSignalStatus gpsSignalStatus) {
        // Listeners are called on every update, even when the status is the same as last time.
        for (StatusListener listener : listeners) {
            listener.onStatusChanged(gpsSignalStatus);
        }
        reportStatus(gpsSignalStatus);
    }

    public interface StatusListener {
        void onStatusChanged(GpsSignalStatus gpsSignalStatus);
    }

    public enum GpsSignalStatus {
        HIGHEST,
        MIDDLE,
        LOWEST,
        NONE
    }
}
