package cn.callalin.android.core.location;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.LogUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;

/**
 * The last place the location SDK fixed, kept by the SDK across runs.
 */
public class LocationHelper {

    /**
     * null when there has been no fix yet, or the SDK can't be reached.
     */
    public static LocationInfo getLastLocation() {
        try {
            AMapLocation location = new AMapLocationClient(CallalinConfig.getContext()).getLastKnownLocation();
            if (location != null) {
                return new LocationInfo(location.getCity(), location.getAdCode());
            }
        } catch (Throwable e) {
            LogUtils.debug("LocationHelper", e);
        }
        return null;
    }

    public static String getCityCode() {
        LocationInfo location = getLastLocation();
        return location == null ? null : location.getCityCode();
    }
}
