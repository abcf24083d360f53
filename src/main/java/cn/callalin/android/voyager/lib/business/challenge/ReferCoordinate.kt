package cn.callalin.android.voyager.lib.business.challenge

import cn.callalin.android.voyager.lib.business.search.model.PoiAddress
import java.io.Serializable

/**
 * One reference point of a challenge's route (ReferRoute.gpsPoints): its title and where it is.
 */
class ReferCoordinate : Serializable {
    var title: String? = null
    var poi: PoiAddress? = null
}
