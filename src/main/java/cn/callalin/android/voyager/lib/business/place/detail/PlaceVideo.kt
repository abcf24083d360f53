package cn.callalin.android.voyager.lib.business.place.detail

import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import java.io.Serializable

/**
 * The video a place's header shows first (PlaceDetailModel.video); duration in seconds, size in px.
 */
class PlaceVideo : Serializable {
    var url: String? = null
    var cover: String? = null
    var duration: Int = 0
    var width: Int = 0
    var height: Int = 0
    var author: VygUserInfo? = null
}
