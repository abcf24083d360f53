/*
 * Static helpers for location checks and distances. isValid and isValidCoordinate decide whether a
 * fix counts, which LocationService uses for its stored and cached fixes; two methods measure
 * distance between AMap LatLng points, and isGpsEnabled asks the system LocationManager whether
 * the GPS provider is on.
 */
package cn.callalin.android.voyager.lib.framework.location;

import android.content.Context;
import android.location.LocationManager;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.voyager.lib.framework.model.VygLocation;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

public class LocationUtils {
    /**
     * 校验定位点是否有效
     * location为空或坐标无效时返回false
     */
    public static boolean isValid(VygLocation location) {
        return location != null && isValidCoordinate(location.lng, location.lat);
    }

    /**
     * 经纬度校验
     */
    public static boolean isValidCoordinate(double longitude, double latitude) {
        // Besides the range checks, an exactly zero longitude or latitude is rejected, so points
        // on the equator or prime meridian count as invalid, while the bounds ±180 and ±90
        // themselves pass.
        return !(longitude < -180 || longitude > 180 || latitude < -90 || latitude > 90) && longitude != 0 && latitude != 0;
    }

    /**
     * 计算两点的直线距离
     */
    public static double lineDistance(LatLng target1, LatLng target2) {
        return AMapUtils.calculateLineDistance(target1, target2);
    }

    /**
     * 计算两点的大圆距离,返回值单位:km
     */
    public static double greatCircleDistance(LatLng target1, LatLng target2) {
        // rad converts degrees to radians (π/180); the distance follows the spherical law of
        // cosines on a sphere of radius 6371 km.
        double rad = 0.017453292519943295769236907684886127134428718885417;
        double lon1 = target1.longitude * rad;
        double lon2 = target2.longitude * rad;
        double lat1 = target1.latitude * rad;
        double lat2 = target2.latitude * rad;
        double sinLat1 = Math.sin(lat1);
        double sinLat2 = Math.sin(lat2);
        double cosLat1 = Math.cos(lat1);
        double cosLat2 = Math.cos(lat2);
        double cosD = Math.cos(lon2 - lon1);
        double sum = sinLat1 * sinLat2 + cosLat1 * cosLat2 * cosD;
        // Rounding can push sum slightly past ±1 for identical or opposite points; the clamp keeps
        // acos from returning NaN, so equal points give 0.
        double a = Math.acos(Math.max(-1.0d, Math.min(1.0d, sum)));
        double radius = 6371.0d;
        return a * radius;
    }

    //  判断GPS定位是否开启
    public static boolean isGpsEnabled() {
        boolean isOpen = false;
        try {
            LocationManager locationManager = (LocationManager) CallalinConfig.getContext().getSystemService(Context.LOCATION_SERVICE);
            // GPS定位
            isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            // Any exception is logged and reported as GPS off.
            LogUtils.error("VygLocationUtils", e.getMessage());
        }
        return isOpen;
    }
}
