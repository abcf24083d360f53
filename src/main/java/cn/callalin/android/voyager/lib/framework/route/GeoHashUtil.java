package cn.callalin.android.voyager.lib.framework.route;

import ch.hsr.geohash.GeoHash;

import com.sina.weibo.sdk.utils.LogUtil;

public class GeoHashUtil {
    /**
     * Encodes a location into a geohash string with a precision of
     * numberOfChars characters.
     *
     * @param lat           latitude of the location to encode.
     * @param lng           longitude of the location to encode.
     * @param numberOfChars the precision of the geohash string representing the location.
     * @return A geohash string with a precision of numberOfChars.
     */
    public static String encode(double lat, double lng, int numberOfChars) {
        // Stays "" when the location is (0, 0) or the library throws, so callers must treat an
        // empty result as no hash.
        String geohash = "";
        if(isValidLocation(lat, lng)) {
            try {
                geohash = GeoHash.geoHashStringWithCharacterPrecision(lat, lng, numberOfChars);
            } catch (Exception e) {
                LogUtil.e("GeoHashUtil", e.getMessage());
            }
        }
        return geohash;
    }

    /**
     * Only the exact pair (0, 0) is rejected as an unset position. Out-of-range coordinates still
     * pass.
     */
    public static boolean isValidLocation(double lat, double lng) {
        return lat == 0 && lng == 0 ? false : true;
    }
}
