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
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The test host's stand-in for AMap's online geocoder, whose server can't be had here. It answers
 * the reverse geocode (GeocodeSearch.getFromLocation, and getFromLocationAsyn to the listener on
 * the main thread) from the provinces a test registered
 * with {@link #addProvince}: the address of the province whose area (a latitude/longitude box)
 * holds the queried point, or an address without a province when none does. The provinces are
 * cleared before each test. A test class takes it with
 * {@code @Config(shadows = ShadowGeocodeSearch.class,
 * instrumentedPackages = "com.amap.api.services.geocoder.GeocodeSearch")}.
 */
@Implements(GeocodeSearch.class)
public class ShadowGeocodeSearch {

    private GeocodeSearch.OnGeocodeSearchListener listener;

    private static final List<Province> PROVINCES = new CopyOnWriteArrayList<>();

    private static final class Province {
        final double south;
        final double west;
        final double north;
        final double east;
        final String adCode;
        final String name;

        Province(double south, double west, double north, double east, String adCode, String name) {
            this.south = south;
            this.west = west;
            this.north = north;
            this.east = east;
            this.adCode = adCode;
            this.name = name;
        }
    }

    /** Registers a province (e.g. "330000", "浙江省") covering the box from south-west to north-east. */
    public static void addProvince(double south, double west, double north, double east, String adCode, String name) {
        PROVINCES.add(new Province(south, west, north, east, adCode, name));
    }

    @Resetter
    public static void reset() {
        PROVINCES.clear();
    }

    @Implementation
    protected RegeocodeAddress getFromLocation(RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        RegeocodeAddress address = new RegeocodeAddress();
        for (Province province : PROVINCES) {
            if (point.getLatitude() >= province.south && point.getLatitude() <= province.north
                    && point.getLongitude() >= province.west && point.getLongitude() <= province.east) {
                address.setProvince(province.name);
                address.setAdCode(province.adCode);
                address.setFormatAddress(province.name);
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
