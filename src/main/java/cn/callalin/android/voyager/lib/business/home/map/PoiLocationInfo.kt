/*
 * Holds the display text for one map location. The coordinate strings are built once at
 * construction. The title, address and distance text are filled in when a PoiAddress is assigned.
 * A complete address (non-empty name and address) supplies the name and address, altitude text
 * and, if the location service has a last fix, the straight-line distance in km. Any other value,
 * including null, is replaced by a placeholder at these coordinates, and either branch sets ready.
 */
package cn.callalin.android.voyager.lib.business.home.map

import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress
import cn.callalin.android.voyager.lib.framework.location.LocationService
import cn.callalin.android.voyager.lib.util.FormatUtils

import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng

import kotlin.math.abs

/**
 * 封装定位地址信息
 */
class PoiLocationInfo(val latitude: Double, val longitude: Double) {
    /**
     * Becomes true after any assignment to poiAddress and cannot be reset from outside the class.
     */
    var ready = false
        private set
    var dirty = false
    var poiAddress: PoiAddress? = null
        set(poiAddress) {
            // Both name and address must be non-empty; otherwise a placeholder is stored instead
            // of the given value, so poiAddress reads back non-null after any assignment.
            if (poiAddress != null && StringUtils.isNotEmpty(poiAddress.name)
                    && StringUtils.isNotEmpty(poiAddress.address)) {
                field = poiAddress
                title = poiAddress.name
                address = poiAddress.address
                val location = LocationService.getInstance().lastLocation
                altText = "海拔${FormatUtils.formatOneDecimal(poiAddress.alt)}m"
                distanceText = if (location != null) {
                    // calculateLineDistance gives metres, so a 12345 m gap is passed to
                    // formatOneDecimal as 12.345 km.
                    val distance = AMapUtils.calculateLineDistance(
                            LatLng(location.lat, location.lng),
                            LatLng(latitude, longitude))
                    "$altText | 距我${FormatUtils.formatOneDecimal(distance.toDouble() * 1.0 / 1000)}km"
                } else {
                    // Without a last known location, only the altitude is shown.
                    altText
                }
                ready = true
            } else {
                title = "未知位置"
                val unknownAddress = PoiAddress()
                unknownAddress.lat = latitude
                unknownAddress.lng = longitude
                unknownAddress.name = title
                field = unknownAddress
                address = ""
                distanceText = ""
                ready = true
            }
        }
    var title: String? = "加载中..." // 标题
        private set
    var address = "" // 副标题
        private set
    var distanceText = "" // 海拔与距离
        private set
    private var altText = "" // 海拔
    val latText: String
    val lngText: String

    init {
        // The hemisphere letter replaces the sign, so -33.5 becomes "S33.500000°"; zero counts as
        // N, and likewise E for longitude.
        latText = if (latitude >= 0) {
            String.format("N%.6f°", latitude)
        } else {
            String.format("S%.6f°", abs(latitude))
        }
        lngText = if (longitude >= 0) {
            String.format("E%.6f°", longitude)
        } else {
            String.format("W%.6f°", abs(longitude))
        }
    }
}
