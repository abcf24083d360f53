package cn.callalin.android.voyager.lib.business.map;

import android.os.Handler;
import android.os.Looper;

import cn.callalin.android.voyager.lib.framework.location.LocationUtils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The test host's stand-in for AMap's online route search, whose server can't be had here. A drive
 * route is worked out from the query's points alone: one path of one step, the straight leg from
 * the query's from to its to, its distance by great circle and its time at a plain driving speed
 * of 60 km/h; the answer's code is 1000 (success), and the asynchronous search hands it to the
 * listener on the main looper. Only the drive calculations are stood in for. A test class takes it
 * with {@code @Config(shadows = ShadowRouteSearch.class,
 * instrumentedPackages = "com.amap.api.services.route.RouteSearch")}.
 */
@Implements(RouteSearch.class)
public class ShadowRouteSearch {

    /** Metres per second at 60 km/h. */
    private static final double SPEED = 60 / 3.6;

    private static final String[] HEADINGS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

    private RouteSearch.OnRouteSearchListener listener;

    @Implementation
    protected void setRouteSearchListener(RouteSearch.OnRouteSearchListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected DriveRouteResult calculateDriveRoute(RouteSearch.DriveRouteQuery query) {
        LatLonPoint from = query.getFromAndTo().getFrom();
        LatLonPoint to = query.getFromAndTo().getTo();
        List<LatLonPoint> line = Arrays.asList(from, to);
        float distance = (float) distance(from, to);

        DriveStep step = new DriveStep();
        step.setPolyline(line);
        step.setDistance(distance);
        step.setDuration((float) (distance / SPEED));
        step.setOrientation(heading(from, to));
        step.setInstruction("向" + heading(from, to) + "行驶" + Math.round(distance) + "米到达目的地");

        DrivePath path = new DrivePath();
        path.setPolyline(line);
        path.setDistance(distance);
        path.setDuration(Math.round(distance / SPEED));
        path.setSteps(Collections.singletonList(step));

        DriveRouteResult result = new DriveRouteResult();
        result.setDriveQuery(query);
        result.setStartPos(from);
        result.setTargetPos(to);
        result.setPaths(Collections.singletonList(path));
        return result;
    }

    @Implementation
    protected void calculateDriveRouteAsyn(RouteSearch.DriveRouteQuery query) {
        DriveRouteResult result = calculateDriveRoute(query);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onDriveRouteSearched(result, 1000);
            }
        });
    }

    /** Metres along the great circle, as the app measures its own legs. */
    private static double distance(LatLonPoint a, LatLonPoint b) {
        return LocationUtils.greatCircleDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                new LatLng(b.getLatitude(), b.getLongitude())) * 1000;
    }

    /** The initial bearing from a to b as one of eight compass headings. */
    private static String heading(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double bearing = Math.toDegrees(Math.atan2(Math.sin(dLng) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng)));
        return HEADINGS[(int) Math.round((bearing + 360) % 360 / 45) % 8];
    }
}
