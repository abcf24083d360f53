/*
 * Serializable, mutable GPS fix with position, altitude, bearing, speed and timestamp. It can be
 * converted to the map library's LatLng. Equality and hashing use only lat and lng, so two fixes
 * at the same spot with different times compare equal.
 */
package cn.callalin.android.voyager.lib.framework.model;

import com.amap.api.maps.model.LatLng;

import java.io.Serializable;

public class VygLatLng implements Serializable, Cloneable {
    public double alt;
    public float bearing;
    public double lat;
    public double lng;

    public float speed;
    public long time;

    public VygLatLng() {
    }

    public VygLatLng(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Builds a fresh instance through the two-argument constructor instead of calling
     * Object.clone. A subclass such as VygGpsDetail therefore comes back as a plain VygLatLng
     * without its extra fields. The four secondary fields are copied while holding this object's
     * lock.
     */
    @Override
    public VygLatLng clone() {
        VygLatLng vygLatLng = new VygLatLng(this.lat, lng);
        synchronized (this) {
            vygLatLng.alt = this.alt;
            vygLatLng.time = this.time;
            vygLatLng.bearing = this.bearing;
            vygLatLng.speed = this.speed;
        }
        return vygLatLng;
    }

    /**
     * Copies all six fields from the argument into this object; a null argument leaves this object
     * unchanged.
     */
    public void clone(VygLatLng latLng) {
        if (latLng != null) {
            this.lat = latLng.lat;
            this.lng = latLng.lng;
            this.alt = latLng.alt;
            this.time = latLng.time;
            this.bearing = latLng.bearing;
            this.speed = latLng.speed;
        }
    }


    @Override
    public String toString() {
        return "VygLatLng: lng=" + lng + ",lat=" + lat + ",alt=" + alt + ",time=" + time + ",bearing=" + bearing + ",speed=" + speed;
    }


    public LatLng toLatLng() {
        return new LatLng(this.lat, this.lng);
    }

    /**
     * Sums the hash codes of the decimal strings of lng and lat, the same two fields that equals
     * compares.
     */
    @Override
    public int hashCode() {
        return ("" + lng).hashCode() + ("" + lat).hashCode();
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof VygLatLng && lat == ((VygLatLng) object).lat && lng == ((VygLatLng) object).lng;
    }

}
