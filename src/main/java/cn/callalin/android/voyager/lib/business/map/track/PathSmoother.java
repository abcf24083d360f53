/*
 * Cleans a GPS track in three passes that smooth runs in order: removeNearlyLinear with
 * distanceTolerance, a Kalman-style filter repeated up to iterations times per point, then
 * removeJitter with jitterDistance and minDistance. The filter keeps its variances and gains in
 * instance fields and resets them at the start of each applyKalman run, so concurrent calls on one
 * instance share that state. Lists of two or fewer points pass through each stage unchanged, and
 * distances come from AMapUtils.calculateLineDistance.
 */
package cn.callalin.android.voyager.lib.business.map.track;

import cn.callalin.android.voyager.lib.framework.model.VygLatLng;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PathSmoother {
    /**
     * 此属性为Kalman的初始count，默认为3次
     */
    private int iterations = 3;
    /**
     * 去抖时的距离阈值，当前点到上一点与下一点连线的距离不大于该值时舍弃
     */
    private float jitterDistance = 0.3f;
    /**
     * 形变阈值，当前点到上一点与下一点连线的距离不小于阈值时舍弃
     */
    private float distanceTolerance = 10;
    /**
     * 与上一保留点的最小距离，小于该值的点被舍弃
     */
    private float minDistance = 0;
    /**
     * 此属性为Kalman算法两点之间插值补偿中的横坐标的高斯噪音，默认为0
     */
    private double lngNoise;
    /**
     * 此属性为Kalman算法两点之间插值补偿中的纵坐标的高斯噪音，默认为0
     */
    private double latNoise;
    /**
     * 此属性为Kalman算法的中横坐标方法估计误差，默认为0
     */
    private double lngVariance;
    /**
     * 此属性为Kalman算法的中纵坐标方法估计误差，默认为0
     */
    private double latVariance;
    /**
     * 开始点的横坐标
     */
    private double startLng;
    /**
     * 结束点的横坐标
     */
    private double endLng;
    /**
     * 开始点的纵坐标
     */
    private double startLat;
    /**
     * 结束点的纵坐标
     */
    private double endLat;

    /**
     * Predicted variance and gain per axis, recomputed by every kalmanStep call from the current
     * noise and variance fields.
     */
    private double lngPredVariance;

    private double latPredVariance;
    /**
     * Kalman算法更新后的横坐标估计值
     */
    private double smoothedLng;
    /**
     * Kalman算法更新后的纵坐标估计值
     */
    private double smoothedLat;

    private double lngGain;
    private double latGain;
    /**
     * bias误差，默认为0
     */
    private double lngGainBias = 0;
    private double latGainBias = 0;

    public void setIterations(int iterations) {
        this.iterations = iterations;
    }

    public void setJitterDistance(float jitterDistance) {
        this.jitterDistance = jitterDistance;
    }

    public void setDistanceTolerance(float distanceTolerance) {
        this.distanceTolerance = distanceTolerance;
    }

    public void setMinDistance(float minDistance) {
        this.minDistance = minDistance;
    }

    /**
     * Order matters: simplification sees raw points, the filter works on the simplified list, and
     * jitter removal compares filtered points.
     */
    public List<VygLatLng> smooth(List<VygLatLng> originPoints) {
        originPoints = simplify(originPoints);
        originPoints = applyKalman(originPoints, iterations);
        originPoints = removeJitter(originPoints, jitterDistance);
        return originPoints;
    }

    public List<VygLatLng> simplify(List<VygLatLng> originPoints) {
        return removeNearlyLinear(originPoints, distanceTolerance);
    }

    private List<VygLatLng> applyKalman(List<VygLatLng> originPoints, int iterations) {
        // Null, or a list of two or fewer points, is returned as the same list object.
        if (originPoints == null || originPoints.size() <= 2) {
            return originPoints;
        }

        List<VygLatLng> kalmanPoints = new ArrayList<>();
        resetFilter();
        kalmanPoints.add(originPoints.get(0));
        VygLatLng first = originPoints.get(0);

        // Each point is filtered against the previous filtered point rather than the raw one, so
        // smoothing carries along the track; the first point is kept unchanged.
        for (int j = 1; j < originPoints.size(); j++) {
            VygLatLng nextPoint = originPoints.get(j);
            VygLatLng kalmanPoint = kalmanFilterPoint(first, nextPoint, iterations);
            if (kalmanPoint != null) {
                kalmanPoints.add(kalmanPoint);
            }
            first = kalmanPoint != null ? kalmanPoint : first;
        }
        return kalmanPoints;
    }

    private VygLatLng kalmanFilterPoint(VygLatLng startPoint, VygLatLng endPoint, int iterations) {
        // Zero noise means resetFilter has not yet run, so the starting variances are loaded
        // before stepping.
        if (lngNoise == 0 || latNoise == 0) {
            resetFilter();
        }
        VygLatLng kalmanPoint = null;
        if (startPoint != null && endPoint != null) {
            // iterations is clamped to 1..5. Each pass feeds the previous result back in as the
            // end point, pulling the point further toward startPoint; only lng and lat are
            // overwritten on the clone.
            if (iterations < 1) {
                iterations = 1;
            } else if (iterations > 5) {
                iterations = 5;
            }
            VygLatLng curPoint = endPoint;
            for (int i = 0; i < iterations; i++) {
                LatLng kalmanStep = kalmanStep(startPoint.lng, curPoint.lng, startPoint.lat, curPoint.lat);
                kalmanPoint = curPoint.clone();
                kalmanPoint.lng = kalmanStep.longitude;
                kalmanPoint.lat = kalmanStep.latitude;
                curPoint = kalmanPoint;
            }
        }
        return kalmanPoint;
    }

    private void resetFilter() {
        lngNoise = 0.001d;
        latNoise = 0.001d;
        lngVariance = 0.0005698402909980532d;
        latVariance = 0.0005698402909980532d;
    }

    private LatLng kalmanStep(double startLng, double endLng, double startLat, double endLat) {
        this.startLng = startLng;
        this.endLng = endLng;
        // With the reset values and zero biases, predicted variance is about 0.00115, gain about
        // 0.755, and the new variance returns to about 0.00057, so the gain stays near 0.755 from
        // step to step. A point 10 units past the start therefore moves to about 7.55, and three
        // passes leave about 4.3.
        lngPredVariance = Math.sqrt(lngNoise * lngNoise + lngVariance * lngVariance) + latGainBias;
        lngGain = Math.sqrt(lngPredVariance * lngPredVariance / (lngPredVariance * lngPredVariance + lngNoise * lngNoise)) + lngGainBias;
        smoothedLng = this.startLng + lngGain * (this.endLng - this.startLng);
        lngVariance = Math.sqrt((1 - lngGain) * lngPredVariance * lngPredVariance);
        this.startLat = startLat;
        this.endLat = endLat;
        latPredVariance = Math.sqrt(latNoise * latNoise + latVariance * latVariance) + latGainBias;
        latGain = Math.sqrt(latPredVariance * latPredVariance / (latPredVariance * latPredVariance + latNoise * latNoise)) + lngGainBias;
        smoothedLat = this.startLat + latGain * (this.endLat - this.startLat);
        latVariance = Math.sqrt((1 - latGain) * latPredVariance * latPredVariance);
        // LatLng takes latitude first, so the smoothed values are passed in that order.
        return new LatLng(smoothedLat, smoothedLng);
    }

    private List<VygLatLng> removeJitter(List<VygLatLng> originPoints, float jitterDistance) {
        if (originPoints == null) {
            return null;
        }
        if (originPoints.size() <= 2) { // has two point only
            return originPoints;
        }
        List<VygLatLng> dstPoints = new ArrayList<>();
        for (int i = 0; i < originPoints.size(); i++) {
            VygLatLng lastPoint = lastPoint(dstPoints);
            VygLatLng curPoint = originPoints.get(i);
            // First and last points are always kept. A middle point is dropped when it is closer
            // than minDistance to the last kept point (the default 0 drops none) or lies within
            // jitterDistance of the segment from the last kept point to the next original point.
            if (lastPoint == null || i == (originPoints.size() - 1)) { // first point or last point
                dstPoints.add(curPoint);
                continue;
            }
            VygLatLng nextPoint = originPoints.get(i + 1);
            if (AMapUtils.calculateLineDistance(lastPoint.toLatLng(), curPoint.toLatLng()) < minDistance) {
                continue;
            }
            double distance = distanceToSegment(curPoint, lastPoint, nextPoint);
            if (distance > jitterDistance) {
                dstPoints.add(curPoint);
            }
        }
        return dstPoints;
    }

    private static VygLatLng lastPoint(List<VygLatLng> list) {
        return list == null || list.size() == 0 ? null : list.get(list.size() - 1);
    }

    private static double distanceToSegment(VygLatLng curPoint, VygLatLng lineStart, VygLatLng lineEnd) {
        double lon = curPoint.lng;
        double lat = curPoint.lat;
        double lon1 = lineStart.lng;
        double lat1 = lineStart.lat;
        double lon2 = lineEnd.lng;
        double lat2 = lineEnd.lat;
        double a = lon - lon1;
        double b = lat - lat1;
        double c = lon2 - lon1;
        double d = lat2 - lat1;

        double dot = a * c + b * d;
        double len_sq = c * c + d * d;
        // Projects the point onto the segment in plain degree coordinates and clamps to the
        // endpoints, then measures the real distance to that foot with AMapUtils. For a segment
        // from (0,0) to (2,0) and point (1,1), param is 2 / 4 = 0.5 and the foot is (1,0).
        double param = dot / len_sq;

        double xx, yy;

        // Coinciding endpoints make len_sq 0 and param NaN or infinite; the equality check picks
        // the start point before param is used.
        if (param < 0 || (lon1 == lon2 && lat1 == lat2)) {
            xx = lon1;
            yy = lat1;
        } else if (param > 1) {
            xx = lon2;
            yy = lat2;
        } else {
            xx = lon1 + param * c;
            yy = lat1 + param * d;
        }

        LatLng a1 = new LatLng(curPoint.lat, curPoint.lng);
        LatLng b1 = new LatLng(yy, xx);
        float extension = AMapUtils.calculateLineDistance(a1, b1);
        return extension;
    }

    private List<VygLatLng> removeNearlyLinear(List<VygLatLng> originPoints, float threshold) {
        if (originPoints == null) {
            return null;
        }
        if (originPoints.size() <= 2) { // has two point only
            return originPoints;
        }

        List<VygLatLng> dstPoints = new ArrayList<>();
        for (int i = 0; i < originPoints.size(); i++) {
            VygLatLng lastPoint = lastPoint(dstPoints);
            VygLatLng curPoint = originPoints.get(i);
            if (lastPoint == null || i == (originPoints.size() - 1)) { // first point or last point
                dstPoints.add(curPoint);
                continue;
            }
            VygLatLng nextPoint = originPoints.get(i + 1);
            double distance = distanceToSegment(curPoint, lastPoint, nextPoint);
            // A middle point is kept only when it lies less than threshold from the segment
            // joining the last kept point and the next original point; points at or beyond the
            // threshold are dropped, and the first and last points are always kept.
            if (distance < threshold) {
                dstPoints.add(curPoint);
            }
        }
        return dstPoints;
    }
}
