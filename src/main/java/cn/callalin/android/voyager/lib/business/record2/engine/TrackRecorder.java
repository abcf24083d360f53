/*
 * Keeps running trip statistics in a TrackStats object, seeded from a saved VygRoute and an
 * optional last point so that a resumed recording continues the old totals. classify compares each
 * fix with the previous one against EngineConfig.maxDistanceToLast and flags the current and
 * previous points as normal or noise. It then folds the fix into distance, climb, descent,
 * altitude, speed and stop-time figures. updateFromLocation only refreshes current speed and
 * altitude, and reset drops the previous fix so the next fix adds no distance.
 */
package cn.callalin.android.voyager.lib.business.record2.engine;

import cn.callalin.android.voyager.lib.business.record2.model.TrackStats;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

/**
 * 从定位点不断地累积统计记录信息
 */
public class TrackRecorder {
    /**
     * Public and changed in place by accumulateStats and updateFromLocation, so readers see the
     * running values.
     */
    public TrackStats stats;

    private AMapLocation lastLocation;
    /**
     * Whether the previously classified fix was within range; starts true so the first fix is not
     * treated as following noise.
     */
    private boolean lastPointNormal = true;

    public TrackRecorder(VygRoute route, VygLatLng p1) {
        stats = new TrackStats();
        if (p1 != null) {
            // Rebuilds the stored last point as a location, so the first new fix adds its distance
            // from that point.
            lastLocation = new AMapLocation("");
            lastLocation.setLatitude(p1.lat);
            lastLocation.setLongitude(p1.lng);
            lastLocation.setAltitude(p1.alt);
            lastLocation.setTime(p1.time);
        }
        stats.distance = route.distance;
        stats.gpsCount = route.gpsCount;
        stats.maxAlt = route.maxAlt;
        stats.minAlt = route.minAlt;
        stats.avgAlt = route.avgAlt;
        // The saved average goes on as the sum of the saved fixes (the route keeps only gpsCount),
        // e.g. 3 fixes at 100 add 300; an average of 0 means no fix had an altitude.
        stats.altitudeCount = route.avgAlt != 0 ? route.gpsCount : 0;
        stats.altitudeSum = route.avgAlt * stats.altitudeCount;
        stats.maxSpeed = route.maxSpeed;
        stats.speed0Duration = route.speed0Duration;
    }

    /**
     * 重置录制状态信息
     */
    public void reset() {
        lastLocation = null;
    }

    /**
     * 根据高德的定位点，更新当前海拔和速度
     */
    public void updateFromLocation(AMapLocation aMapLocation) {
        // A zero altitude is treated as missing, so the last known altitude is kept.
        if (aMapLocation.getAltitude() != 0) {
            stats.altitude = aMapLocation.getAltitude();
        }
        // Converts m/s to km/h, e.g. 5 m/s gives 18 km/h.
        stats.speed = aMapLocation.getSpeed() * 3.6f;
    }

    /**
     * 对定位点为了要截点分段做准备，检测出候选的点
     * <p>
     * 哪些点是异常的，哪些点是正常的?
     *
     * @param aMapLocation 当前接收到的可用定位点
     * @return 上一点和当前点是否正常的标记
     */
    public MultiTrackFlag classify(AMapLocation aMapLocation) {
        final MultiTrackFlag flag = new MultiTrackFlag();
        final float distanceToLast = distanceToLast(aMapLocation);
        // With no previous fix the distance comes back as 0. Example: from a normal point, a far
        // fix gives (current false, last true), another far fix gives (false, false) and a close
        // one then gives (true, false).
        if (distanceToLast <= EngineConfig.maxDistanceToLast) {
            // 与上一点密度满足要求
            if (lastPointNormal) {
                // 上一点是正常点，标记正常
                flag.currentPointIsNormal = true;
                flag.lastPointIsNormal = true;
            } else {
                // 上一点是噪点，标记为上一点噪点
                flag.currentPointIsNormal = true;
                flag.lastPointIsNormal = false;
            }
            lastPointNormal = true;
        } else {
            // 与上一点密度不满足要求
            if (lastPointNormal) {
                // 上一点是正常点，标记为上一点正常点，当前点是噪点
                lastPointNormal = false;
                flag.currentPointIsNormal = false;
                flag.lastPointIsNormal = true;
            } else {
                // 上一点是噪点，标记为当前点、上一点一起是噪声
                lastPointNormal = false;
                flag.currentPointIsNormal = false;
                flag.lastPointIsNormal = false;
            }
        }

        // Noise points are accumulated as well; the flag is only returned to the caller.
        accumulateStats(aMapLocation);

        // 检测完成，记录上一点
        lastLocation = aMapLocation;
        return flag;
    }

    /**
     * 累积统计记录信息
     */
    private LatLng accumulateStats(AMapLocation aMapLocation) {
        LatLng point = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        // With no previous fix, only current speed and altitude are set and no distance is added.
        if (lastLocation == null) {
            // 第一个坐标点
            stats.speed = aMapLocation.getSpeed() * 3.6f;
            stats.altitude = aMapLocation.getAltitude();
        } else {
            // 累积计算各个属性值
            LatLng lastPoint = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            float distance = AMapUtils.calculateLineDistance(point,
                    lastPoint);
            // 里程统计
            stats.distance += distance;
            // Counts climb and descent only when both points have a nonzero altitude, e.g. 100→105
            // adds 5 to climb and 105→98 adds 7 to descent.
            if (aMapLocation.getAltitude() != 0 && lastLocation.getAltitude() != 0) {
                double altitude = aMapLocation.getAltitude() - lastLocation.getAltitude();
                if (altitude > 0) {
                    // 累计爬升
                    stats.climb += altitude;
                } else {
                    // 累计下降
                    stats.descent += -altitude;
                }
            }
            // 前后两点速度都为0，且正在录制未暂停时，累计停留时长
            if (lastLocation.getSpeed() == 0 &&
                    aMapLocation.getSpeed() == 0
                    && RecordEngine.getInstance().isRecording()
                    && !RecordEngine.getInstance().isPaused()) {
                {
                    // Adds the time between two standing fixes in getTime units, e.g. two
                    // zero-speed fixes 1000 ms apart add 1000.
                    stats.speed0Duration += aMapLocation.getTime() - lastLocation.getTime();
                }
            }
        }

        // Compared in km/h, e.g. 12 m/s is 43.2 km/h and replaces a stored maximum of 40.
        if (aMapLocation.getSpeed() * 3.6 > stats.maxSpeed) {
            // 最大速度
            stats.maxSpeed = aMapLocation.getSpeed() * 3.6f;
        }

        if (aMapLocation.getAltitude() != 0) {
            // 当前海拔
            stats.altitude = aMapLocation.getAltitude();
            // 有海拔的定位点个数
            stats.altitudeCount += 1;
            // 海拔累计值与平均海拔
            stats.altitudeSum += stats.altitude;
            // Running mean over fixes with altitude, e.g. 100 and 110 give 210 / 2 = 105.
            // altitudeCount is incremented just before, so it is never 0 here.
            stats.avgAlt = (stats.altitudeSum / stats.altitudeCount);
            // 最高海拔
            stats.maxAlt = Math.max(stats.maxAlt, aMapLocation.getAltitude());
            // 最低海拔
            if (stats.minAlt == 0) {
                // A minimum of 0 is read as unset, so the first nonzero altitude seeds it.
                stats.minAlt = aMapLocation.getAltitude();
            } else {
                stats.minAlt = Math.min(stats.minAlt, aMapLocation.getAltitude());
            }
        }

        stats.speed = aMapLocation.getSpeed() * 3.6f;
        // 定位点个数
        stats.gpsCount += 1;
        lastLocation = aMapLocation;
        return point;
    }

    /**
     * 当前定位点距离上一定位点的距离
     */
    private float distanceToLast(AMapLocation aMapLocation) {
        // Returns 0 when there is no previous fix or no input, which classify then treats as
        // within range.
        return lastLocation != null && aMapLocation != null
                ? AMapUtils.calculateLineDistance(
                new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()),
                new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()))
                : 0;
    }
}
