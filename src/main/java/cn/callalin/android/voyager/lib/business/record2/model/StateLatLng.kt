/*
 * A point initialised through clone from another point, plus a track type and a flag for the first
 * point of a track part.
 */
package cn.callalin.android.voyager.lib.business.record2.model

import cn.callalin.android.voyager.lib.framework.model.VygLatLng

class StateLatLng(latLng: VygLatLng) : VygLatLng() {

    var trackType: Int = 0
    var isTrackFirst: Boolean = false

    init {
        this.clone(latLng)
    }
}
