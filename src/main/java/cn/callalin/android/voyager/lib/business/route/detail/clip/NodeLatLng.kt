/*
 * Copies a VygLatLng and adds transient gap and index fields that serialization skips.
 */
package cn.callalin.android.voyager.lib.business.route.detail.clip

import cn.callalin.android.voyager.lib.framework.model.VygLatLng
import kotlin.jvm.Transient

class NodeLatLng(latLng: VygLatLng) : VygLatLng() {

    @Transient
    var gap: Float = 0.toFloat()
    @Transient
    var index: Int = 0

    init {
        clone(latLng)
    }
}
