/*
 * Serializable holder for one occupier row, carrying its user, logo, route and time.
 */
package cn.callalin.android.voyager.lib.business.place.detail

import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import java.io.Serializable

class OccupierItem : Serializable {
    companion object {
        const val TYPE_OCCUPIER = 1
    }

    /**
     * -1 means no type has been set; TYPE_OCCUPIER is 1.
     */
    var type = -1

    var time: Long = 0L

    var user: VygUserInfo? = null
    var logo: String? = null
    var route: VygRoute? = null
    var noOccupierType = false
}
