/*
 * Holds public, mutable static thresholds, so a change made at runtime is seen by every reader in
 * the process.
 */
package cn.callalin.android.voyager.lib.business.record2.engine;

import java.util.ArrayList;
import java.util.List;

public class EngineConfig {
    public static int minRouteDistance = 20;
    public static int maxDistanceToLast = 100;
    public static int minMoveDistance = 100;
    public static int maxAccuracyMeters = 50;
    public static int minSatellitesCount = 3;
    public static int staleLocationMillis = 20000;
    public static int defaultGapMeters = 25;
    /**
     * The bands are contiguous, since each upper bound equals the next lower bound, and the last
     * one reaches Float.MAX_VALUE so it has no finite top.
     */
    public static List<SpeedBand> speedBands = new ArrayList<SpeedBand>() {
        {
            add(new SpeedBand(0, 50, 10));
            add(new SpeedBand(50, 80, 25));
            add(new SpeedBand(80, Float.MAX_VALUE, 50));
        }
    };

}
