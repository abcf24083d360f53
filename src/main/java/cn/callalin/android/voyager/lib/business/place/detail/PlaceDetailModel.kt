/*
 * Serializable detail record of one site, parsed by PlaceDetailApi.fetchDetail and passed to
 * ChooseRouteManager. Strings default to empty and most nested lists and objects to null, so
 * readers must check them.
 */
package cn.callalin.android.voyager.lib.business.place.detail

import cn.callalin.android.voyager.lib.business.challenge.ChallengeModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedImage
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem
import cn.callalin.android.voyager.lib.business.place.list.Occupier
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import java.io.Serializable

class PlaceDetailModel : Serializable {
    /**
     * The id sent to addRouteToSite when a route is linked.
     */
    var siteId: Long = 0

    var liked: Boolean = false

    var title: String = ""
    var description: String = ""
    var character: String? = null
    var cover: String = ""
    var video: PlaceVideo? = null
    var images: List<FeedImage.ImageInfo>? = null
    var playList: List<String>? = null
    var imageCount: Int = 0
    var routes: MutableList<VygRoute>? = null
    var moments: List<FeedItem>? = null
    /**
     * openChooseRoute reads lat and lng from poi and requires it to be non-null.
     */
    var poi: PoiAddress? = null
    var infos: List<PlaceInfo>? = null
    var alt: Double = 0.0 // 海拔
    var missions: List<ChallengeModel>? = null // 位置挑战

    var billboard: OccupierInfo? = null
    var occupier: Occupier? = null

    var weather: WeatherInfo? = null
}
