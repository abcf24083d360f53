/*
 * Singleton that owns one AMapLocationClient and serves fixes two ways. Continuous mode
 * (startLocation, ensureLocating) keeps locationListener attached, and each successful fix goes
 * through updateLocation, which passes the coordinates through CoordinateTransform.toWgs84, stores
 * the result in lastLocation and pushes it to every registered callback. One-shot requests
 * (requestLocation, getLocation, getLocationQuick) first try a recent cached fix, else swap in a
 * temporary listener and block on a latch until one fix or the timeout. The started and locating
 * flags and clientOption are shared between both modes, so each mode resets the option flags it
 * needs before starting the client.
 */
package cn.callalin.android.voyager.lib.framework.location;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.NetworkUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.voyager.lib.business.nav.run.NavRunChecker;
import cn.callalin.android.voyager.lib.business.record2.engine.RecordEngine;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.model.VygLocation;
import cn.callalin.android.voyager.lib.framework.route.TraceRecorder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 定位服务
 */
public class LocationService {

    private static final String TAG = LocationService.class.getSimpleName();

    /**
     * Guarded by synchronizing on the set itself; being a set, adding the same callback twice
     * registers it once.
     */
    private Set<LocationCallback> listeners = new HashSet<LocationCallback>();
    private VygLocation lastLocation = new VygLocation();

    //  定位组件
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption clientOption = null;
    /**
     * Compared against the requested interval so a repeat start with the same value is skipped.
     */
    private long interval = 2 * 1000L;
    /**
     * True while continuous locating is requested; startOnceLocation and getCachedLocation both
     * read it to reuse continuous results.
     */
    private boolean started = false;
    /**
     * Set only by tryStartLocating so at most one one-shot request runs at a time; cleared when
     * that request finishes and also by startLocation.
     */
    private volatile boolean locating = false;

    //  单例模式
    private static final class SingletonHolder {
        /**
         * Built on the first getInstance call; class initialization makes creation happen once.
         */
        public static final LocationService INSTANCE = new LocationService();
    }

    private LocationService() {

    }

    public static LocationService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    //  定位回调接口
    public interface LocationCallback {
        void onLocation(VygLocation location);
    }

    //  定位组件初始化
    public synchronized void initClient() {
        // Client and option are rebuilt together when either is null, so after destroy a new
        // client also gets a fresh option with only the timeout and accuracy mode set.
        if (this.locationClient == null || this.clientOption == null) {
            this.locationClient = new AMapLocationClient(CallalinConfig.getContext());
            this.clientOption = new AMapLocationClientOption();
            this.clientOption.setHttpTimeOut(10 * 1000);
            this.clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        }
    }

    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // A failed fix is only logged; lastLocation and the listeners are left untouched.
            if (location != null) {
                if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    updateLocation(location);
                } else {
                    TraceRecorder.getInstance().logStatus(
                            "location Error, ErrCode:" + location.getErrorCode()
                                    + ", errInfo:" + location.getErrorInfo());
                    LogUtils.error(TAG, "location Error, ErrCode:" + location.getErrorCode()
                            + ", errInfo:" + location.getErrorInfo());
                }
            }
        }
    };

    /**
     * 启动定位
     */
    public synchronized void startLocation() {
        startLocation(2 * 1000L);
    }

    //  按指定间隔启动连续定位，录制中不启动
    public synchronized void startLocation(long interval) {
        // While recording nothing changes, including the started flag.
        if (RecordEngine.getInstance().isRecording()) {
            return;
        }
        // A different interval restarts the client: started at 2000 ms, a call with 1000 ms goes
        // through and restarts at 1000 ms.
        if (this.started && this.interval == interval) {
            //  不进行重复启动
            return;
        }
        this.started = true;
        this.locating = false;
        this.interval = interval;
        this.initClient();
        // Unregistering first keeps locationListener from being attached twice across restarts or
        // after a one-shot swap.
        this.locationClient.unRegisterLocationListener(locationListener);
        this.locationClient.setLocationListener(locationListener);
        this.clientOption.setInterval(interval);
        // clientOption is shared with startOnceLocation, so its once and GPS-first flags are reset
        // here for continuous mode.
        this.clientOption.setOnceLocation(false);
        this.clientOption.setGpsFirst(false);
        this.locationClient.setLocationOption(clientOption);
        if (this.locationClient.isStarted()) {
            this.locationClient.stopLocation();
        }
        this.locationClient.startLocation();
    }

    //  确保定位启动
    public void ensureLocating() {
        // Not synchronized; it only starts when nothing is started, so an already running interval
        // is kept even if navigation wants 1000 ms.
        if (!this.started) {
            if (NavRunChecker.isRunning()) {
                this.startLocation(1000L);
            } else {
                this.startLocation();
            }
        }
    }

    //  停止定位
    public void stopLocation() {
        // Only continuous locating is stopped; listeners stay attached and a one-shot started
        // while not started is left running.
        if (this.locationClient != null && this.started) {
            this.locationClient.stopLocation();
            this.started = false;
        }
    }

    public void destroy() {
        // Nulls the client but keeps clientOption; initClient rebuilds both because it checks
        // either one.
        if (this.locationClient != null) {
            this.locationClient.stopLocation();
            this.locationClient.unRegisterLocationListener(locationListener);
            this.locationClient.onDestroy();
            this.locationClient = null;
            this.started = false;
        }
    }

    public boolean hasValidLocation() {
        return LocationUtils.isValid(this.lastLocation);
    }

    //  获取上一个定位点
    public VygLocation getLastLocation() {
        // A clone is returned so callers cannot change the stored fix; null while the stored fix
        // fails LocationUtils.isValid.
        return this.hasValidLocation() ? this.lastLocation.clone() : null;
    }

    /**
     * Stores the caller's object as-is and notifies, without the coordinate conversion or validity
     * check that updateLocation applies.
     */
    public void setLocation(VygLocation location) {
        if (location != null) {
            this.lastLocation = location;
            this.notifyListeners();
        }
    }

    public void updateLocation(AMapLocation location) {
        LogUtils.debug(TAG, "setCurLocation: " + location);
        if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            // convertLocation copies the client's raw coordinates, then they are overwritten with
            // the converted ones, while other fields stay as delivered.
            VygLatLng latLng = CoordinateTransform.toWgs84(location.getLongitude(), location.getLatitude());
            this.lastLocation = convertLocation(location);
            this.lastLocation.lat = latLng.lat;
            this.lastLocation.lng = latLng.lng;
            this.notifyListeners();
        }
    }

    private VygLocation convertLocation(AMapLocation location) {
        VygLocation result = new VygLocation();
        result.time = location.getTime();
        result.lat = location.getLatitude();
        result.lng = location.getLongitude();
        result.alt = location.getAltitude();
        result.speed = location.getSpeed();
        result.accuracy = location.getAccuracy();
        result.cityCode = location.getCityCode();
        result.city = location.getCity();
        result.province = location.getProvince();
        result.bearing = location.getBearing();
        result.address = location.getAddress();

        return result;
    }

    //  添加定位监听器
    public void addListener(LocationCallback callback) {
        // A null callback is ignored; the immediate call with a clone of the last valid fix runs
        // on the caller's thread while the listeners lock is held.
        if (callback != null) {
            synchronized (listeners) {
                //  已有有效定位时立即回调
                listeners.add(callback);
                VygLocation location = this.getLastLocation();
                if (location != null) {
                    callback.onLocation(location);
                }
            }
        }
    }

    //  移除定位监听器
    public void removeListener(LocationCallback callback) {
        synchronized (listeners) {
            listeners.remove(callback);
        }
    }

    /**
     * Callbacks run on whichever thread delivered the fix, under the listeners lock, so a slow
     * callback delays addListener and removeListener elsewhere.
     */
    public void notifyListeners() {
        synchronized (listeners) {
            if (CollectionUtils.isNotEmpty(listeners)) {
                // Every listener gets the same shared lastLocation object, not a copy. A callback
                // may add or remove listeners (a navigation that arrives stops listening), so a
                // copy of the set is walked.
                for (LocationCallback listener : new ArrayList<>(listeners)) {
                    listener.onLocation(this.lastLocation);
                }
            }
        }
    }

    //  获取缓存定位点
    private VygLocation getCachedLocation() {
        VygLocation cachedLocation = getLastLocation();
        if (cachedLocation != null) {
            // While continuous locating or recording, the cached fix is returned regardless of
            // age; otherwise its age must be in (0, 2000] ms, e.g. 1500 ms old is returned, 2500
            // ms old or stamped in the future gives null.
            if (started || RecordEngine.getInstance().isRecording()) {
                //  直接返回
                return cachedLocation;
            } else if (System.currentTimeMillis() - cachedLocation.time > 0
                    && System.currentTimeMillis() - cachedLocation.time <= 2 * 1000L) {
                //  获取定位点存活时间小于缓存最大时长
                return cachedLocation;
            }
        }
        return null;
    }

    //  可能会读取缓存，等待定位返回
    public void requestLocation(final LocationCallback callback) {
        // A cached fix is delivered synchronously on the caller's thread; otherwise a background
        // thread waits up to 3000 ms and delivers on the ToastUtils.post thread.
        VygLocation cachedLocation = this.getCachedLocation();
        if (cachedLocation != null) {
            if (callback != null) {
                callback.onLocation(cachedLocation);
            }
        } else {
            // When another one-shot request is in flight this returns without ever calling the
            // callback; a timeout likewise skips it.
            if (this.tryStartLocating()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final VygLocation location = requestSingleLocation(3000);
                        ToastUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                locating = false;
                                if (callback != null && location != null) {
                                    callback.onLocation(location);
                                }
                            }
                        });
                    }
                }).start();
            }
        }
    }

    //  获取一个定位点
    public VygLocation getLocation() {
        // Blocks up to 30 s, so it must run on a thread other than the one ToastUtils.post runs
        // on.
        return this.fetchLocation(30 * 1000);
    }

    //  请求定位
    public VygLocation getLocationQuick() {
        return this.fetchLocation(3 * 1000);
    }

    //  可能会读取缓存，等待定位返回
    private VygLocation fetchLocation(int timeout) {
        VygLocation cachedLocation = this.getCachedLocation();
        if (cachedLocation != null) {
            return cachedLocation;
        } else {
            // Returns null at once when another one-shot request is already in flight.
            if (this.tryStartLocating()) {
                VygLocation location = this.requestSingleLocation(timeout);
                locating = false;
                return location;
            }
        }
        return null;
    }

    /**
     * Synchronized check-and-set so only one of several concurrent callers wins.
     */
    private synchronized boolean tryStartLocating() {
        if (this.locating) {
            return false;
        }
        this.locating = true;
        return true;
    }

    //  子线程调用
    private VygLocation requestSingleLocation(int timeout) {
        // The latch is released by the first successful fix; the one-element array hands that fix
        // out of the anonymous listener.
        final CountDownLatch latch = new CountDownLatch(1);
        final VygLocation[] results = new VygLocation[1];
        final AMapLocationListener listener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    LocationService.this.updateLocation(location);
                    // updateLocation also notifies registered listeners, and the stored value is a
                    // clone of the converted fix.
                    results[0] = LocationService.this.getLastLocation();
                    latch.countDown();
                }
            }
        };
        // Client setup is posted through ToastUtils.post while this thread waits. Calling from
        // the thread that runs those posts stalls until the timeout.
        ToastUtils.post(new Runnable() {
            @Override
            public void run() {
                LocationService.this.initClient();
                // The continuous listener is swapped for the temporary one; if continuous locating
                // is running, startOnceLocation returns early and the temporary listener gets the
                // next continuous fix.
                LocationService.this.locationClient.unRegisterLocationListener(locationListener);
                LocationService.this.locationClient.setLocationListener(listener);
                LocationService.this.startOnceLocation();
            }
        });
        try {
            // The await result is ignored; on timeout or interruption results[0] stays null and
            // null is returned.
            latch.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            LogUtils.error(TAG, e.getMessage());
        } finally {
            // locationListener is put back even when continuous locating is off, unless the client
            // was destroyed meanwhile.
            if (this.locationClient != null) {
                this.locationClient.unRegisterLocationListener(listener);
                this.locationClient.setLocationListener(locationListener);
            }
        }
        return LocationUtils.isValid(results[0]) ? results[0] : null;
    }

    //  单次定位
    private synchronized void startOnceLocation() {
        //  连续定位中直接使用连续定位结果
        if (this.started) {
            return;
        }
        this.initClient();
        //  有网络时不优先Gps定位
        //  无网络时Gps优先
        if (NetworkUtils.isNetworkConnected()) {
            // With a network, network positioning is not deferred to GPS; without one, GPS is
            // tried first.
            this.clientOption.setGpsFirst(false);
        } else {
            this.clientOption.setGpsFirst(true);
        }
        // Once mode stays set in the shared option until startLocation resets it.
        this.clientOption.setOnceLocation(true);
        this.locationClient.setLocationOption(this.clientOption);
        if (this.locationClient.isStarted()) {
            this.locationClient.stopLocation();
        }
        this.locationClient.startLocation();
    }
}
