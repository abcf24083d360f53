package cn.callalin.android.voyager.lib.business.record2.engine;

/**
 * One band of the recording rules: for a speed in [minSpeed, maxSpeed), points are kept gapMeters
 * metres apart.
 */
public class SpeedBand {
    public final float minSpeed;
    public final float maxSpeed;
    public final int gapMeters;

    public SpeedBand(float minSpeed, float maxSpeed, int gapMeters) {
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        this.gapMeters = gapMeters;
    }
}
