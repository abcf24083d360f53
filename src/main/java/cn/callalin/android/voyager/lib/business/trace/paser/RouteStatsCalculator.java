/*
 * Accumulates route statistics into one ImportRouteInfo as locations arrive. It tracks start and
 * end coordinates, summed segment distance, total climb and descent, altitude range and point
 * count. Each call compares the new location with the previous one, so the calls must follow route
 * order.
 */
package cn.callalin.android.voyager.lib.business.trace.paser;

import cn.callalin.android.voyager.lib.framework.location.LocationUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;

public class RouteStatsCalculator {

    // 统计结果
    private ImportRouteInfo info = new ImportRouteInfo();
    // 上一个点的数据
    private AMapLocation lastLocation = null;

    public void addLocation(AMapLocation location) {
        // The start is taken while either start coordinate is still exactly 0, which is the first
        // point, or a later point if the first had a zero coordinate.
        if (info.startLat == 0 || info.startLng == 0) {
            info.startLat = location.getLatitude();
            info.startLng = location.getLongitude();
        }
        info.endLat = location.getLatitude();
        info.endLng = location.getLongitude();

        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

        if (lastLocation == null) {
            info.startTime = location.getTime();
        } else {
            double distance = LocationUtils.lineDistance(latLng, new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
            info.totalDistance += distance;
            // From 100 to 95 the delta is -5, so totalDown grows by 5. A zero delta takes this
            // branch and adds nothing.
            double altDelta = location.getAltitude() - lastLocation.getAltitude();
            if (altDelta > 0) {
                info.totalUp += altDelta;
            } else {
                info.totalDown -= altDelta;
            }
            info.endTime = location.getTime();
            info.totalTime = info.endTime - info.startTime;
        }
        info.alt = location.getAltitude();
        info.maxAlt = Math.max(info.maxAlt, location.getAltitude());
        info.minAlt = Math.min(info.minAlt, location.getAltitude());

        lastLocation = location;
        info.gpsCount++;
    }

    public ImportRouteInfo getInfo() {
        return info;
    }

}
