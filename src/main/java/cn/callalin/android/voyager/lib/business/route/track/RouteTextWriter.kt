/*
 * Encodes track points as text and parses them back. Each point is six comma-separated fields
 * (longitude, latitude, altitude, time, bearing, speed) followed by a space, so appendPoint can
 * add many points to one builder. parsePoint reads one point in the same field order and tolerates
 * missing or bad trailing fields.
 */
package cn.callalin.android.voyager.lib.business.route.track

import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.framework.location.LocationUtils
import cn.callalin.android.voyager.lib.framework.model.VygLatLng
import cn.callalin.android.voyager.lib.util.FormatUtils

object RouteTextWriter {
    @JvmStatic
    fun formatPoint(lng: Double, lat: Double, altitude: Double, time: Long, bearing: Float, speed: Float): String {
        val gpsPointSB = StringBuilder()
        appendPoint(gpsPointSB, lng, lat, altitude, time, bearing, speed)
        return gpsPointSB.toString()
    }

    
    /**
     * Returns false and appends nothing when the builder is null or LocationUtils rejects the
     * coordinates, so callers can skip bad fixes. Coordinates use formatPrecise and the other
     * numbers use one decimal.
     */
    @JvmStatic
    fun appendPoint(gpsPointSB: StringBuilder?, lng: Double, lat: Double, altitude: Double, time: Long, bearing: Float, speed: Float): Boolean {
        if (gpsPointSB != null && LocationUtils.isValidCoordinate(lng, lat)) {
            gpsPointSB.append(FormatUtils.formatPrecise(lng)).append(",").append(FormatUtils.formatPrecise(lat)).append(",")
                    .append(FormatUtils.formatOneDecimal(altitude)).append(",").append(time).append(",")
                    .append(FormatUtils.formatOneDecimal(bearing.toDouble())).append(",").append(FormatUtils.formatOneDecimal(speed.toDouble()))
                    .append(" ")
            return true
        }
        return false
    }

    
    /**
     * Returns null for empty input, fewer than two fields, or an unparsable longitude or latitude.
     * Later fields fall back to 0 when missing or malformed, so 120.5,30.25 gives altitude 0 and
     * time 0. Coordinates are not range-checked here.
     */
    @JvmStatic
    fun parsePoint(trackPointStr: String): VygLatLng? {
        if (StringUtils.isEmpty(trackPointStr)) {
            return null
        }

        // trim drops the trailing space that appendPoint writes, and trailing empty fields are
        // discarded before the count check.
        val segments = trackPointStr.trim()
                .split(",".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()

        if (segments.size < 2) {
            return null
        }

        var longitude: Double
        var latitude: Double

        try {
            longitude = java.lang.Double.parseDouble(segments[0])
            latitude = java.lang.Double.parseDouble(segments[1])
        } catch (e: Exception) {
            LogUtils.e("GpsPointFormat", e.message)
            return null
        }

        var altitude = 0.0
        if (segments.size >= 3) {
            try {
                altitude = java.lang.Double.parseDouble(segments[2])
            } catch (e: Exception) {
                LogUtils.e("GpsPointFormat", e.message)
            }

        }

        var time: Long = 0
        if (segments.size >= 4) {
            try {
                time = java.lang.Long.parseLong(segments[3])
            } catch (e: Exception) {
                LogUtils.e("GpsPointFormat", e.message)
            }

        }

        var bearing = 0f
        if (segments.size >= 5) {
            try {
                bearing = java.lang.Float.parseFloat(segments[4])
            } catch (e: Exception) {
                LogUtils.e("GpsPointFormat", e.message)
                bearing = 0.0f
            }

        }

        var speed = 0f
        if (segments.size >= 6) {
            try {
                speed = java.lang.Float.parseFloat(segments[5])
            } catch (e: Exception) {
                LogUtils.e("GpsPointFormat", e.message)
            }

        }

        // VygLatLng takes latitude first, the reverse of the text order.
        return VygLatLng(latitude, longitude).apply {
            alt = altitude
            this.time = time
            this.bearing = bearing
            this.speed = speed
        }
    }
}
