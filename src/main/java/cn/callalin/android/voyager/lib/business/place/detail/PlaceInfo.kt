package cn.callalin.android.voyager.lib.business.place.detail

import java.io.Serializable

/**
 * One service-info row of a place (PlaceDetailModel.infos): a title and its content.
 */
class PlaceInfo : Serializable {
    var title: String? = null
    var content: String? = null
}
