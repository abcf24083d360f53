/*
 * Offsets a longitude/latitude pair by a smooth polynomial-plus-sine correction (toGcj02) and
 * approximately removes that correction (toWgs84). toGcj02 gets raw offsets from transformLat and
 * transformLng, scales them to degrees at the point's latitude, and adds them; toWgs84 reuses
 * toGcj02 to undo it.
 */
package cn.callalin.android.voyager.lib.framework.location;

import static java.lang.Math.abs;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

import cn.callalin.android.voyager.lib.framework.model.VygLatLng;

/**
 * 坐标转换
 */
public class CoordinateTransform {
    /**
     * 将wgs84坐标转换为mars坐标
     */
    public static VygLatLng toGcj02(double wgLng, double wgLat) {
        // The correction is computed on offsets from the fixed reference 105, 35; for example lng
        // 116, lat 40 gives x = 11, y = 5.
        double x = wgLng - 105.0D;
        double y = wgLat - 35.0;
        double a = 6378245D;
        double f = 1 / 298.3;
        double e2 = 2 * f - f * f;
        // radLat is the input latitude in radians; magic becomes 1 - e2·sin²(radLat), which with
        // sqrtMagic sets the latitude-dependent divisors below.
        double radLat = wgLat / 180.0D * Math.PI;
        double magic = sin(radLat);
        magic = 1 - e2 * (magic * magic);
        double sqrtMagic = sqrt(magic);
        double dLat = transformLat(x, y);
        double dLng = transformLng(x, y);
        dLat = dLat * 180.0D / (a * (1 - e2) / (magic * sqrtMagic) * Math.PI);
        // The longitude divisor shrinks with cos(radLat), so dLng grows without bound as the
        // latitude nears ±90.
        dLng = dLng * 180.0D / (a / sqrtMagic * cos(radLat) * Math.PI);
        double mgLat = wgLat + dLat;
        double mgLng = wgLng + dLng;
        // VygLatLng takes latitude first, while both methods here take longitude first.
        return new VygLatLng(mgLat, mgLng);
    }

    /**
     * One-step inverse: the offset measured at the input point stands in for the offset at the
     * unknown original, so the result is 2·input - toGcj02(input); the offset varies slowly, so
     * feeding the result back into toGcj02 gives roughly, not exactly, the input.
     */
    public static VygLatLng toWgs84(double gcjLng, double gcjLat) {
        VygLatLng temp = toGcj02(gcjLng, gcjLat);
        return new VygLatLng(2 * gcjLat - temp.lat, 2 * gcjLng - temp.lng);
    }

    /**
     * 求给定经纬度对于的纬距
     */
    private static double transformLat(final double x, final double y) {
        // x and y are the offsets from toGcj02; abs keeps the square root defined for points west
        // of the reference longitude.
        double ret = -100.0D + 2.0D * x + 3.0D * y + 0.2D * y * y + 0.1D * x * y + 0.2D * sqrt(abs(x));
        ret += (20.0D * sin(6.0D * x * Math.PI) + 20.0D * sin(2.0 * x * Math.PI)) * 2.0D / 3.0D;
        ret += (20.0D * sin(y * Math.PI) + 40.0D * sin(y / 3.0D * Math.PI)) * 2.0D / 3.0D;
        ret += (160.0D * sin(y / 12.0D * Math.PI) + 320 * sin(y * Math.PI / 30.0D)) * 2.0D / 3.0D;
        return ret;
    }

    /**
     * 求给定经纬度对于的经距
     */
    private static double transformLng(final double x, final double y) {
        double ret = 300.0D + x + 2.0D * y + 0.1D * x * x + 0.1D * x * y + 0.1D * sqrt(abs(x));
        ret += (20.0D * sin(6.0D * x * Math.PI) + 20.0D * sin(2.0D * x * Math.PI)) * 2.0D / 3.0D;
        ret += (20.0D * sin(x * Math.PI) + 40.0D * sin(x / 3.0D * Math.PI)) * 2.0 / 3.0D;
        ret += (150.0D * sin(x / 12.0D * Math.PI) + 300.0D * sin(x / 30.0D * Math.PI)) * 2.0D / 3.0D;
        return ret;
    }
}
