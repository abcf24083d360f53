/*
 * Alters a location by scaling the input coordinates with small random factors, and fills
 * altitude, speed and time with random or current values.
 */
package cn.callalin.android.voyager.lib.business.record2.engine;

import com.amap.api.location.AMapLocation;

/**
 * 微抖动定位点
 */
public class LocationJitter {
    private double latJitterRange = 0.000020;
    private double lngJitterRange = 0.000010;

    public LocationJitter() {
        randomizeJitter();
    }

    public void randomizeJitter() {
        // The latitude range is uniform in ±0.000022 and the longitude takes the rest of that
        // budget with a random sign, so the two magnitudes always sum to 0.000022; for example,
        // latitude 0.000010 gives longitude ±0.000012.
        latJitterRange = ((Math.random() * 2 - 1) * 0.000022);
        double zero = 0.000022 - Math.abs(latJitterRange);
        lngJitterRange = ((Math.random() > 0.5 ? 1 : -1) * zero);
    }

    public void jitterLocation(AMapLocation location, AMapLocation input) {
        location.setLatitude(input.getLatitude() * (Math.random() * latJitterRange + 1));
        location.setLongitude(input.getLongitude() * (Math.random() * lngJitterRange + 1));
        location.setAltitude(30 * ((Math.random() * 2 - 1) * 0.5 + 1));
        location.setSpeed((float) ((70 / 3.6) * ((Math.random() * 2 - 1) * 1 + 1)));
        location.setTime(System.currentTimeMillis());
    }
}
