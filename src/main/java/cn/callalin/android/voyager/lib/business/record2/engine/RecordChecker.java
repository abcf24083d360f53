/*
 * Filters incoming location fixes one at a time. It rejects a fix with a zero coordinate. It also
 * rejects one with too large an accuracy radius or too few satellites, but each of those checks
 * runs only when its DevConfig switch is on. It keeps the last accepted fix. When the distance
 * switch is on, it rejects a fix lying closer to that fix than a gap chosen from the current speed
 * through EngineConfig.speedBands. Only accepted fixes replace the stored one, so a run of
 * rejected fixes is measured against the same earlier point.
 */
package cn.callalin.android.voyager.lib.business.record2.engine;

import android.annotation.SuppressLint;

import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.voyager.lib.business.dev.DevConfig;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

public class RecordChecker {
    /**
     * Last fix that passed every check; null until the first one, which is accepted without a
     * distance test.
     */
    private AMapLocation lastLocation;

    /**
     * 检测
     *
     * @param source 待检测的定位点
     * @return 当前点的可用检测结果
     */
    @SuppressLint("DefaultLocale")
    public RecordCheckResult check(AMapLocation source) {
        if (source == null || source.getLatitude() == 0 || source.getLongitude() == 0) {
            LogUtils.debug("RecordChecker", "定位点的坐标为0，自动过滤");
            return RecordCheckResult.INVALID_COORDINATE_0;
        }
        if (DevConfig.accuracyFilter) {
            // 误差过滤是开启状态
            if (source.getAccuracy() > EngineConfig.maxAccuracyMeters) {
                LogUtils.debug("RecordChecker",
                        String.format("定位点的误差超过 %s 米，自动过滤",
                                EngineConfig.maxAccuracyMeters));
                return RecordCheckResult.INVALID_ACCURACY_OVER;
            }
        }
        if (DevConfig.satellitesCountFilter) {
            // 卫星数过滤是开启状态
            if (source.getSatellites() < EngineConfig.minSatellitesCount) {
                LogUtils.debug("RecordChecker",
                        String.format("定位点的卫星数小于 %s ，自动过滤",
                                EngineConfig.minSatellitesCount));
                return RecordCheckResult.INVALID_SATELLITES_NOT_ENOUGH;
            }
        }
        // The first fix that gets past the earlier filters has nothing to compare against, so it
        // is accepted and becomes the reference point.
        if (lastLocation == null) {
            lastLocation = source;
            return RecordCheckResult.VALID;
        }
        // Stays null when the distance check is off, so the returned result then carries no
        // measurements.
        Object[] objectArr = null;
        if (DevConfig.minDistanceNearPoint) {
            // 距离检测是开启状态
            LatLng currentPoint = new LatLng(source.getLatitude(), source.getLongitude());
            LatLng lastPoint = new LatLng(lastLocation.getLatitude(),
                    lastLocation.getLongitude());
            final float distance = AMapUtils.calculateLineDistance(currentPoint, lastPoint);
            // getSpeed is in metres per second and 3.6 converts it to km/h, the unit the speed
            // bands are matched in; e.g. 10 m/s becomes 36 km/h.
            float speedKmh = source.getSpeed() * 3.6f;
            final int gap = getGapForSpeed(speedKmh);
            // Measurements are stored in the order distance, gap, speed so the caller can read
            // them back from the result.
            objectArr = new Object[]{
                    distance, gap, speedKmh};
            LogUtils.debug("RecordChecker", String.format("速度= %.2f, 间距= %d，实际间距= %.2f",
                    speedKmh, gap, distance));
            // Example: if the band for 36 km/h gives a gap of 20 m, a fix 15 m from the reference
            // is rejected and the reference stays; a fix 25 m away is accepted and becomes the new
            // reference.
            if (distance < gap) {
                LogUtils.debug("RecordChecker", "当前定位点距离最后一点的距离小于" + gap + "米，自动过滤");
                RecordCheckResult recordCheckResult = RecordCheckResult.INVALID_SPEED_GAP_NOT_MATCH;
                recordCheckResult.objectArr = objectArr;
                return recordCheckResult;
            } else {
                lastLocation = source;
            }
        } else {
            lastLocation = source;
        }
        RecordCheckResult recordCheckResult = RecordCheckResult.VALID;
        recordCheckResult.objectArr = objectArr;
        return recordCheckResult;
    }

    /**
     * Bands are half-open [minSpeed, maxSpeed) and the first match wins. A speed of 0 or below,
     * or one outside every band, falls back to EngineConfig.defaultGapMeters.
     */
    private int getGapForSpeed(float speed) {
        if (speed <= 0) {
            return EngineConfig.defaultGapMeters;
        }
        for (int i = 0; i < EngineConfig.speedBands.size(); i++) {
            if (speed >= EngineConfig.speedBands.get(i).minSpeed && speed < EngineConfig.speedBands.get(i).maxSpeed) {
                return EngineConfig.speedBands.get(i).gapMeters;
            }
        }
        return EngineConfig.defaultGapMeters;
    }
}
