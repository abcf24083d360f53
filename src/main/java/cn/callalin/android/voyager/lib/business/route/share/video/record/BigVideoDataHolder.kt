/*
 * Singleton state shared with the record fragment, which reads the route, share data, trace and
 * clip lists and the save name from it. Calling clear nulls every data field but leaves saveName
 * as it is.
 */
package cn.callalin.android.voyager.lib.business.route.share.video.record

import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel
import cn.callalin.android.voyager.lib.business.route.share.video.PointBounceAnimator
import cn.callalin.android.voyager.lib.business.route.share.video.PixelPoint
import cn.callalin.android.voyager.lib.framework.model.VygRoute

object BigVideoDataHolder {
    var route: VygRoute? = null
    var track: TrackModel? = null
    var shareData: List<Any>? = null
    var saveName: String = ""

    var traceList: List<PixelPoint>? = null
    var clipList: List<PointBounceAnimator>? = null

    fun hasTraceList(): Boolean {
        return !CollectionUtils.isEmpty(traceList)
    }

    fun videoSaveName(): String {
        // Returns the current epoch milliseconds as text, so each call gives a new value; it does
        // not read saveName.
        return System.currentTimeMillis().toString()
    }

    fun clear() {
        route = null
        track = null
        shareData = null
        traceList = null
        clipList = null
    }
}
