/*
 * Serializable snapshot of a device location. It holds coordinates, altitude, bearing, speed,
 * accuracy and time, plus the province, city, city code and address strings.
 */
package cn.callalin.android.voyager.lib.framework.model;

import java.io.Serializable;

public class VygLocation implements Serializable, Cloneable {
    public float accuracy = 0;
    public float bearing;
    public String cityCode;
    public String city;

    public String address;

    public double lat;
    public double lng;
    public String province;

    public float speed;
    public double alt;
    public long time;

    /**
     * Copies all eleven fields into a new instance while holding this object's lock. A writer that
     * also synchronizes on this object therefore cannot change fields halfway through the copy.
     * The string fields are shared by reference, not duplicated.
     */
    @Override
    public VygLocation clone() {
        VygLocation locationModel = new VygLocation();
        synchronized (this) {
            locationModel.time = this.time;
            locationModel.lng = this.lng;
            locationModel.lat = this.lat;
            locationModel.alt = this.alt;
            locationModel.bearing = this.bearing;
            locationModel.accuracy = this.accuracy;
            locationModel.speed = this.speed;
            locationModel.cityCode = this.cityCode;
            locationModel.city = this.city;
            locationModel.address = this.address;
            locationModel.province = this.province;
            return locationModel;
        }
    }
}
