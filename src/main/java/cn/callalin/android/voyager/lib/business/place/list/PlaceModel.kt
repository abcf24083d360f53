/*
 * Mutable, Serializable record of one place in the place list; strings default to empty, numbers
 * to zero and optional data such as tags, location and occupiers to null.
 */
package cn.callalin.android.voyager.lib.business.place.list

import cn.callalin.android.voyager.lib.business.search.model.PoiAddress

import java.io.Serializable

/**
 * @description 地点信息
 */
class PlaceModel : Serializable {
    var title: String = ""
    var cover: String = ""
    var icon: String = ""
    var siteType: String = ""
    var cityCode: String = ""
    var provinceCode: String = ""
    var character: String? = null
    var playList: List<String>? = null //玩法标签
    var routeTypeList: List<String>? = null //路线标签
    var difficulty: String = ""
    var geoPoint: PoiAddress? = null
    var liked: Boolean = false
    /**
     * Defaults to 0, so an unset id reads as 0 rather than null.
     */
    var siteId: Long = 0L
    var hasVideo: Boolean = false
    var hasMission: Boolean = false
    var number: Int = 0
    var occupiers: Occupier? = null
    var selected: Boolean = false
    var alt: Double = 0.0
}
