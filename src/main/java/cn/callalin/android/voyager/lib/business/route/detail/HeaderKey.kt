/*
 * Groups photos by map point: equality and hash use only point, so keys differing just in
 * selectAll, address or cityName count as the same map key.
 */
package cn.callalin.android.voyager.lib.business.route.detail

import cn.callalin.android.voyager.lib.framework.model.VygLatLng

import java.io.Serializable

class HeaderKey(
    val point: VygLatLng,
    var selectAll: Boolean = true,
    var address: String? = null,
    var cityName: String? = null
) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (other is HeaderKey) {
            return this.point == other.point
        }
        return false
    }

    override fun hashCode(): Int {
        return point.hashCode()
    }
}
