package cn.callalin.android.voyager.lib.business.map;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The test host's stand-in for AMap's online geocoder, whose server can't be had here. It answers
 * the reverse geocode (GeocodeSearch.getFromLocation, and getFromLocationAsyn to the listener on
 * the main thread) from the areas a test registered with {@link #addProvince} or {@link #addArea}:
 * the province, city, district and area code of the first area whose box (a latitude/longitude
 * box) holds the queried point, or an address without them when none does. The areas are cleared
 * before each test. A test class takes it with
 * {@code @Config(shadows = ShadowGeocodeSearch.class,
 * instrumentedPackages = "com.amap.api.services.geocoder.GeocodeSearch")}.
 */
@Implements(GeocodeSearch.class)
public class ShadowGeocodeSearch {

    private GeocodeSearch.OnGeocodeSearchListener listener;

    private static final List<Area> AREAS = new CopyOnWriteArrayList<>();

    private static final class Area {
        final double south;
        final double west;
        final double north;
        final double east;
        final String adCode;
        final String province;
        final String city;
        final String district;

        Area(double south, double west, double north, double east, String adCode, String province, String city, String district) {
            this.south = south;
            this.west = west;
            this.north = north;
            this.east = east;
            this.adCode = adCode;
            this.province = province;
            this.city = city;
            this.district = district;
        }
    }

    /** Registers a province (e.g. "330000", "浙江省") covering the box from south-west to north-east. */
    public static void addProvince(double south, double west, double north, double east, String adCode, String name) {
        addArea(south, west, north, east, adCode, name, null, null);
    }

    /**
     * Registers a district (e.g. "330106", "浙江省", "杭州市", "西湖区") covering the box; a
     * municipality's city is "", as the service answers it.
     */
    public static void addArea(double south, double west, double north, double east, String adCode, String province, String city, String district) {
        AREAS.add(new Area(south, west, north, east, adCode, province, city, district));
    }

    @Resetter
    public static void reset() {
        AREAS.clear();
    }

    @Implementation
    protected RegeocodeAddress getFromLocation(RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        RegeocodeAddress address = new RegeocodeAddress();
        for (Area area : AREAS) {
            if (point.getLatitude() >= area.south && point.getLatitude() <= area.north
                    && point.getLongitude() >= area.west && point.getLongitude() <= area.east) {
                address.setProvince(area.province);
                address.setCity(area.city);
                address.setDistrict(area.district);
                address.setAdCode(area.adCode);
                address.setFormatAddress(area.province + Objects.toString(area.city, "") + Objects.toString(area.district, ""));
                break;
            }
        }
        return address;
    }

    @Implementation
    protected void setOnGeocodeSearchListener(GeocodeSearch.OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void getFromLocationAsyn(RegeocodeQuery query) {
        RegeocodeResult result = new RegeocodeResult(query, getFromLocation(query));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onRegeocodeSearched(result, 1000);
            }
        });
    }
}
