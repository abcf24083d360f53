package cn.callalin.android.core.location;

/**
 * A located place: its city and the city's 6-digit area code.
 */
public class LocationInfo {

    private String city;
    private String cityCode;

    public LocationInfo(String city, String cityCode) {
        this.city = city;
        this.cityCode = cityCode;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }
}
