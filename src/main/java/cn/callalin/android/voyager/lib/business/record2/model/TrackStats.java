/*
 * Plain mutable holder for running track statistics: distance, GPS count, pause and zero-speed
 * counters, speed, elapsed time, and altitude sum, count, extremes, climb and descent. It has no
 * logic, so the code that fills it keeps the fields consistent.
 */
package cn.callalin.android.voyager.lib.business.record2.model;

public class TrackStats {
    public long distance;
    public long gpsCount;
    public long speed0Duration;
    public long pauseCount;

    public double altitude;

    public double maxAlt = Double.MIN_VALUE;
    public double altitudeSum;
    /**
     * minAlt starts at Double.MAX_VALUE so the first sample always becomes the minimum.
     */
    public double minAlt = Double.MAX_VALUE;
    public float maxSpeed;
    public float speed;
    public long elapsedTime;

    public long altitudeCount;

    public double avgAlt = Double.MAX_VALUE;
    public double descent;
    public double climb;
}
