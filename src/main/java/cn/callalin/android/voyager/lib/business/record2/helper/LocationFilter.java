/*
 * Throttles location fixes for the recorder. acceptLocation checks each fix against a reference
 * location set through setLastLocation and against the time since the previous accepted fix, and
 * it advances a stage on each acceptance. Callers must call setLastLocation and start before any
 * fix can be accepted.
 */
package cn.callalin.android.voyager.lib.business.record2.helper;

import cn.callalin.android.core.config.CallalinConfig;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import cn.callalin.android.voyager.lib.business.record2.engine.EngineConfig;

/**
 * Accepts at most three locations after start(): the first without delay, then one after 60 s and
 * another 120 s later. Each must lie more than EngineConfig.minMoveDistance from lastLocation.
 */
public class LocationFilter {
    private boolean active = false;

    // 第一阶段60秒，第二阶段120秒
    private long[] intervals = new long[]{1000 * 60, 1000 * 60 * 2};
    /**
     * stage counts the fixes accepted since start(). lastTime is 0 exactly when stage is 0, which
     * keeps intervals[stage - 1] in range.
     */
    private int stage = 0;
    private AMapLocation lastLocation = null;
    private long lastTime = 0l;

    public void start() {
        this.active = true;
        stage = 0;
        lastTime = 0;
    }

    public boolean acceptLocation(AMapLocation aMapLocation) {
        if (this.lastLocation == null || !this.active) {
            return false;
        }

        // Example: after the first acceptance stage is 1, so the next fix needs 60,000 ms since
        // lastTime; after the second, it needs 120,000 ms.
        boolean isTimeGood = (lastTime == 0 ? true : System.currentTimeMillis() - lastTime >= intervals[stage - 1]);
        LatLng prev = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        LatLng current = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

        float distance = AMapUtils.calculateLineDistance(prev, current);
        boolean isDistGood = (distance > EngineConfig.minMoveDistance);

        if (!isTimeGood || !isDistGood) {
            return false;
        }

        // With no current activity the fix is rejected, and neither stage nor lastTime advances.
        if (CallalinConfig.getCurrentActivity() != null) {
            stage++;
            if (stage >= intervals.length + 1) {
                this.active = false;
            }

            lastTime = System.currentTimeMillis();
            return true;
        } else {
            return false;
        }
    }

    public void setLastLocation(AMapLocation mLocation) {
        this.lastLocation = mLocation;
    }

    public void stop() {
        this.active = false;
    }
}
