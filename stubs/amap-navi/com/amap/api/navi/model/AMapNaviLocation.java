/* Stand-in for the AMap navigation SDK (not served at the version the app fits): a plain replacement that lets the app's navigation code run. */
package com.amap.api.navi.model;

/** A position of the navigator, real or emulated. */
public class AMapNaviLocation {
    private final NaviLatLng coord;
    private final float accuracy;
    private final float bearing;
    private final float speed;
    private final long time;

    public AMapNaviLocation(NaviLatLng coord, float accuracy, float bearing, float speed, long time) {
        this.coord = coord;
        this.accuracy = accuracy;
        this.bearing = bearing;
        this.speed = speed;
        this.time = time;
    }

    public NaviLatLng getCoord() {
        return coord;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public float getBearing() {
        return bearing;
    }

    public float getSpeed() {
        return speed;
    }

    public long getTime() {
        return time;
    }
}
