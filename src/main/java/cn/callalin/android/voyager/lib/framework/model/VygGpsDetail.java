/*
 * Extends a VygLatLng coordinate with three track statistics: distance, moving time and average
 * speed. These start at zero and change only through the setters. The constructor sets only lat
 * and lng. The inherited clone returns a plain VygLatLng, so these statistics are not copied.
 */
package cn.callalin.android.voyager.lib.framework.model;

public final class VygGpsDetail extends VygLatLng {
    private float avgSpeed;
    private float distance;
    private long moveTime;

    public VygGpsDetail(double lat, double lng) {
        super(lat, lng);
    }

    public final float getDistance() {
        return this.distance;
    }

    public final void setDistance(float distance) {
        this.distance = distance;
    }

    public final long getMoveTime() {
        return this.moveTime;
    }

    public final void setMoveTime(long moveTime) {
        this.moveTime = moveTime;
    }

    public final float getAvgSpeed() {
        return this.avgSpeed;
    }

    public final void setAvgSpeed(float avgSpeed) {
        this.avgSpeed = avgSpeed;
    }
}
