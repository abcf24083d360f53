package cn.callalin.android.core.location;

import android.content.Context;

/** The user's last known place for core: the location SDK's last fix, through LocationHelper. */
public class LocationManager {

    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static LocationInfo getLastLocation() {
        return context == null ? null : LocationHelper.getLastLocation();
    }

    /** The city of the last fix, which stands for the IP city here: no IP lookup is made. */
    public static String getIpCity() {
        LocationInfo info = getLastLocation();
        return info == null ? null : info.getCity();
    }
}
