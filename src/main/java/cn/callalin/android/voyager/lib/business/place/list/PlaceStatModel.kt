/*
 * Serializable city summary holding a site count, first site, coordinates and boundary.
 */
package cn.callalin.android.voyager.lib.business.place.list

import java.io.Serializable

/**
 * @description 城市相关信息
 */
class PlaceStatModel : Serializable {
    var title: String = ""
    var cityCode: String = ""
    var provinceCode: String = ""
    var siteCount: Int = 0

    val showCount: String
        get() {
            // Each read of showCount caps siteCount at 9999 in place, so 12345 becomes 9999;
            // counts under 10 gain a leading zero, so 7 shows as "07".
            if (siteCount > 9999) siteCount = 9999
            return String.format("%02d", siteCount)
        }

    var firstSite: PlaceModel? = null
    var lat: Double = 0.0
    var lng: Double = 0.0

    var cityBoundary: CityBoundary? = null
}
