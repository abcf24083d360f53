/*
 * Serializable map point with a name, an address, coordinates and administrative region fields;
 * two points are equal only when their latitude and longitude match.
 */
package cn.callalin.android.voyager.lib.business.search.model;

import java.io.Serializable;

/**
 * 地图点信息
 */
public class PoiAddress implements Serializable {

    public String name;
    public String address; // 详细地址
    public double lat;
    public double lng;
    public double alt;

    public String cityName; // 城市名
    public String cityCode; // 城市code
    public String province; // 省份名
    public String district; // 区
    public String townShip; // 乡镇

    public String provinceCode;
    public String street; // 街道

    @Override
    public int hashCode() {
        // Hashes the decimal strings of lng and lat, so points with equal coordinates hash alike,
        // as equals requires.
        return ("" + lng).hashCode() + ("" + lat).hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PoiAddress && lat == ((PoiAddress) o).lat && lng == ((PoiAddress) o).lng;
    }
}
