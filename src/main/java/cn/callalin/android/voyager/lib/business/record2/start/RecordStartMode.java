/*
 * Base class for the ways a recording can start. The caller first calls attach to hand over the
 * activity and map objects, then calls begin. begin runs the subclass's prepare on a background
 * task. It then posts to the main thread to centre the map on the last known location and start
 * the engine. Subclasses set startRoute, and sometimes pendingRoute, in their constructors.
 * startEngine passes both routes to RecordServiceClient with the subclass's start reason.
 */
package cn.callalin.android.voyager.lib.business.record2.start;

import android.support.v4.app.FragmentActivity;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.voyager.lib.business.home.listener.MapHandleListener;
import cn.callalin.android.voyager.lib.business.map.controller.AMapController;
import cn.callalin.android.voyager.lib.business.record2.engine.RecordEngine;
import cn.callalin.android.voyager.lib.business.record2.engine.RecordServiceClient;
import cn.callalin.android.voyager.lib.business.record2.model.RecordStartInfo;
import cn.callalin.android.voyager.lib.business.record2.model.StartReason;
import cn.callalin.android.voyager.lib.business.record2.ui.RecordRouteOverlay;
import cn.callalin.android.voyager.lib.framework.location.CoordinateTransform;
import cn.callalin.android.voyager.lib.framework.location.LocationService;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.model.VygLocation;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;

public abstract class RecordStartMode {

    /**
     * These four fields are null until attach runs, and prepare and the camera move dereference
     * mapController and trackView.
     */
    protected AMapController mapController;
    protected MapHandleListener homeListener;
    protected RecordRouteOverlay trackView;
    protected VygRoute startRoute;
    /**
     * Stays null in LoadingMode and ResumeMode and is passed to the service as null in those
     * cases.
     */
    protected VygRoute pendingRoute;
    protected FragmentActivity activity;

    public void attach(FragmentActivity activity,
                       AMapController mapController,
                       MapHandleListener homeListener,
                       RecordRouteOverlay trackView) {
        this.activity = activity;
        this.mapController = mapController;
        this.homeListener = homeListener;
        this.trackView = trackView;
    }

    private StartListener callback;

    /**
     * The listener is kept in a field because the engine is started later, on the main thread,
     * after prepare finishes.
     */
    public void begin(StartListener callback) {
        this.callback = callback;
        CallalinConfig.executeTask(new Runnable() {
            @Override
            public void run() {
                prepare();
                ToastUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        VygLocation lastLocation = LocationService.getInstance().getLastLocation();
                        if (lastLocation != null) {
                            // The location service's fix is converted to GCJ-02 for the AMap
                            // camera. Note that toGcj02 takes (lng, lat) while LatLng takes (lat,
                            // lng).
                            VygLatLng latLng = CoordinateTransform.toGcj02(lastLocation.lng, lastLocation.lat);
                            final LatLng lng = new LatLng(latLng.lat, latLng.lng);
                            mapController.getMapView().getMap().moveCamera(CameraUpdateFactory.changeLatLng(lng));
                        }
                        // Runs even with no last location; only the camera move is skipped.
                        startEngine();
                    }
                });
            }
        });
    }

    private void startEngine() {
        // Location updates stop in both branches before the record service is bound or started.
        LocationService.getInstance().stopLocation();
        // If the engine is already recording, the service is only bound and onStarted fires.
        // Otherwise a new start is requested and onPrepared fires, with no onStarted from this
        // class.
        if (RecordEngine.getInstance().isRecording()) {
            RecordServiceClient.getInstance().bind(activity);
            if (callback != null) {
                callback.onStarted();
            }
        } else {
            final RecordStartInfo startInfo = new RecordStartInfo();
            startInfo.startReason = getStartReason();
            RecordServiceClient.getInstance().start(activity, startRoute, pendingRoute, startInfo);
            if (callback != null) {
                callback.onPrepared();
            }
        }
    }

    /**
     * Runs on the background task from begin, before any main-thread work.
     */
    public abstract void prepare();

    public abstract StartReason getStartReason();

    public abstract String getStatusText();

    public interface StartListener {
        void onPrepared();

        void onStarted();
    }
}
