/* Stand-in for the AMap navigation SDK (not served at the version the app fits): a plain replacement that lets the app's navigation code run. */
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigator. A route is the straight legs through the points given (start, way points, end);
 * guidance (remaining distance and time, spoken text, arrival, recalculation after leaving the
 * route) is driven by the positions handed in with setExtraGPSData, or, in emulator mode, by
 * walking the route once a second.
 */
public class AMapNavi {
    /** Distance to the end, in metres, at which the destination counts as reached. */
    private static final float ARRIVE_METERS = 30f;
    /** Distance off the route, in metres, after which the route is calculated again. */
    private static final float YAW_METERS = 200f;
    /** Speed used for the remaining time when no position has a speed: 40 km/h. */
    private static final float DEFAULT_SPEED = 40f / 3.6f;

    private static AMapNavi instance;
    private Context context;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private AMapNaviPath naviPath;
    private List<NaviLatLng> wayPoints;
    private boolean useExtraGps;
    private boolean navigating;
    private boolean announced;
    private int emulatorIndex;

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /** The listener hears of the (immediate) initialisation on the main thread. */
    public void addAMapNaviListener(final AMapNaviListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onInitNaviSuccess();
                }
            }
        });
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    /** Bit flags of the choices (avoid congestion, avoid highway, avoid cost, prefer highway, multiple routes). */
    public int strategyConvert(boolean congestion, boolean avoidHighway, boolean avoidCost, boolean highway, boolean multipleRoute) {
        int flags = 0;
        boolean[] choices = {congestion, avoidHighway, avoidCost, highway, multipleRoute};
        for (int i = 0; i < choices.length; i++) {
            if (choices[i]) {
                flags |= 1 << i;
            }
        }
        return flags;
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        this.wayPoints = wayPoints;
        if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
            notifyCalculated(new AMapCalcRouteResult(0, 2, "no start or end point"));
            return false;
        }
        calculate(from.get(0), to.get(to.size() - 1), 0);
        return true;
    }

    private void calculate(NaviLatLng start, NaviLatLng end, int calcRouteType) {
        List<NaviLatLng> points = new ArrayList<>();
        points.add(start);
        if (wayPoints != null) {
            points.addAll(wayPoints);
        }
        points.add(end);
        naviPath = new AMapNaviPath(points);
        notifyCalculated(new AMapCalcRouteResult(calcRouteType, 0, null));
    }

    private void notifyCalculated(final AMapCalcRouteResult result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : new ArrayList<>(listeners)) {
                    if (result.getErrorCode() == 0) {
                        listener.onCalculateRouteSuccess(result);
                    } else {
                        listener.onCalculateRouteFailure(result);
                    }
                }
            }
        });
    }

    public AMapNaviPath getNaviPath() {
        return naviPath;
    }

    public void setIsUseExtraGPSData(boolean useExtraGps) {
        this.useExtraGps = useExtraGps;
    }

    /** type 1: positions come from setExtraGPSData; type 2: the route is emulated. */
    public boolean startNavi(int type) {
        if (naviPath == null) {
            return false;
        }
        navigating = true;
        announced = false;
        for (AMapNaviListener listener : new ArrayList<>(listeners)) {
            listener.onStartNavi(type);
        }
        if (type == 2) {
            emulatorIndex = 0;
            handler.post(emulatorStep);
        }
        return true;
    }

    private final Runnable emulatorStep = new Runnable() {
        @Override
        public void run() {
            if (!navigating || naviPath == null) {
                return;
            }
            List<NaviLatLng> points = naviPath.getCoordList();
            if (emulatorIndex >= points.size()) {
                navigating = false;
                for (AMapNaviListener listener : new ArrayList<>(listeners)) {
                    listener.onEndEmulatorNavi();
                }
                return;
            }
            NaviLatLng point = points.get(emulatorIndex++);
            guide(point.getLatitude(), point.getLongitude(), 0f, DEFAULT_SPEED, System.currentTimeMillis(), false);
            handler.postDelayed(this, 1000L);
        }
    };

    /** A position from outside (type 1 is GPS, type 2 GCJ-02); used only after setIsUseExtraGPSData(true). */
    public void setExtraGPSData(int type, Location location) {
        if (!useExtraGps || !navigating || naviPath == null || location == null) {
            return;
        }
        // The route is in GCJ-02 (the map's coordinates); a GPS position (type 1) is WGS-84.
        LatLng here = new LatLng(location.getLatitude(), location.getLongitude());
        if (type == 1) {
            here = new CoordinateConverter(context).from(CoordinateConverter.CoordType.GPS).coord(here).convert();
        }
        guide(here.latitude, here.longitude, location.getAccuracy(), location.getSpeed(), location.getTime(), true);
    }

    private void guide(double lat, double lng, float accuracy, float speed, long time, boolean real) {
        List<NaviLatLng> points = naviPath.getCoordList();
        NaviLatLng here = new NaviLatLng(lat, lng);
        // The nearest vertex of the route, and what is left of the route after it.
        int nearest = 0;
        float nearestDistance = Float.MAX_VALUE;
        for (int i = 0; i < points.size(); i++) {
            float d = distance(here, points.get(i));
            if (d < nearestDistance) {
                nearestDistance = d;
                nearest = i;
            }
        }
        float bearing = nearest + 1 < points.size() ? bearing(here, points.get(nearest + 1)) : 0f;
        for (AMapNaviListener listener : new ArrayList<>(listeners)) {
            listener.onLocationChange(new AMapNaviLocation(here, accuracy, bearing, speed, time));
        }
        if (real && nearestDistance > YAW_METERS && offRoute(here)) {
            for (AMapNaviListener listener : new ArrayList<>(listeners)) {
                listener.onReCalculateRouteForYaw();
            }
            calculate(here, points.get(points.size() - 1), 1);
            return;
        }
        float remain = nearest + 1 < points.size() ? distance(here, points.get(nearest + 1)) : distance(here, points.get(nearest));
        for (int i = nearest + 1; i + 1 < points.size(); i++) {
            remain += distance(points.get(i), points.get(i + 1));
        }
        int seconds = Math.round(remain / (speed > 1f ? speed : DEFAULT_SPEED));
        final NaviInfo info = new NaviInfo(Math.round(remain), seconds);
        for (AMapNaviListener listener : new ArrayList<>(listeners)) {
            listener.onNaviInfoUpdate(info);
        }
        if (!announced) {
            announced = true;
            String text = "开始导航，全程" + Math.round(remain) + "米";
            for (AMapNaviListener listener : new ArrayList<>(listeners)) {
                listener.onGetNavigationText(text);
            }
        }
        if (real && distance(here, points.get(points.size() - 1)) <= ARRIVE_METERS) {
            navigating = false;
            for (AMapNaviListener listener : new ArrayList<>(listeners)) {
                listener.onArriveDestination();
            }
        }
    }

    /** Off the route: farther than YAW_METERS from every leg (measured at its ends and middle). */
    private boolean offRoute(NaviLatLng here) {
        List<NaviLatLng> points = naviPath.getCoordList();
        for (int i = 0; i + 1 < points.size(); i++) {
            NaviLatLng a = points.get(i);
            NaviLatLng b = points.get(i + 1);
            NaviLatLng middle = new NaviLatLng((a.getLatitude() + b.getLatitude()) / 2, (a.getLongitude() + b.getLongitude()) / 2);
            if (distance(here, middle) <= Math.max(YAW_METERS, distance(a, b) / 2)) {
                return false;
            }
        }
        return true;
    }

    private static float distance(NaviLatLng a, NaviLatLng b) {
        float[] result = new float[1];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), result);
        return result[0];
    }

    private static float bearing(NaviLatLng a, NaviLatLng b) {
        float[] result = new float[2];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), result);
        return (result[1] + 360f) % 360f;
    }

    public void stopNavi() {
        navigating = false;
        handler.removeCallbacks(emulatorStep);
    }

    public void destroy() {
        stopNavi();
        listeners.clear();
        naviPath = null;
        instance = null;
    }
}
