package cn.callalin.android.voyager.lib.business.record2.model;

public class TrackStats {
    public long startTime;
    public long endTime;
    public long pauseTime;
    public long pauseCount;

    public double totalDistance;

    public double maxSpeed = Double.MIN_VALUE;
    public double averageSpeed;
    /**
     * minSpeed and minAccuracy start at Double.MAX_VALUE so the first sample always becomes the
     * minimum.
     */
    public double minSpeed = Double.MAX_VALUE;
    public float minAltitude;
    public float maxAltitude;
    public long elapsedTime;

    public long pointCount;

    public double minAccuracy = Double.MAX_VALUE;
    public double minLongitude;
    public double minLatitude;
}
