/*
 * Holds a recorded track as an ordered list of parts, each with its own point list, plus optional
 * node points and an extend string. The point views flatten the points of every part in order.
 * reversePoints flips the whole track, and toTrackFileModel turns each part into a file item whose
 * points become text. reducer returns the parts unchanged for short tracks and smoothed copies for
 * long ones.
 */
package cn.callalin.android.voyager.lib.business.record2.model

import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.business.map.track.PathSmoother
import cn.callalin.android.voyager.lib.business.route.track.RouteTextWriter
import cn.callalin.android.voyager.lib.framework.model.VygLatLng
import java.io.Serializable

class TrackModel : Serializable {

    var extend: String? = null
    var nodePoints: List<VygLatLng>? = null
    var traceList: MutableList<TrackItemModel>? = null

    /**
     * Builds a new flat list on every access by joining each part's points; a part with a null
     * trace adds nothing.
     */
    val gpsPoints: List<VygLatLng>
        get() {
            val list = java.util.ArrayList<VygLatLng>()
            traceList?.forEach { item ->
                item.trace?.let { list.addAll(it) }
            }
            return list
        }

    /**
     * Only index 0 of each part gets isTrackFirst and the part's type. For parts of 3 and 2
     * points, the 5 results have these set at positions 0 and 3, and the rest keep type 0.
     */
    val gpsStatePoints: List<StateLatLng>
        get() {
            val list = java.util.ArrayList<StateLatLng>()
            traceList?.forEach { item ->
                item.trace?.forEachIndexed { index, latLng ->
                    val stateLatLng = StateLatLng(latLng)
                    if (index == 0) {
                        stateLatLng.isTrackFirst = true
                        stateLatLng.trackType = item.type
                    }
                    list.add(stateLatLng)
                }
            }
            return list
        }

    /**
     * Parts A(a1,a2), B(b1) become B(b1), A(a2,a1); each trace is replaced by a new list, while
     * the part objects stay the same.
     */
    fun reversePoints() {
        traceList = traceList?.reversed()?.toMutableList()
        traceList?.forEach {
            it.trace = it.trace?.reversed()?.toMutableList()
        }
    }

    /**
     * Looks only at the first part, so it returns null when that part has no points, even if later
     * parts do.
     */
    val firstPoint: VygLatLng?
        get() {
            if (CollectionUtils.isEmpty(traceList)) {
                return null
            }
            val trace = traceList!!.first().trace
            if (CollectionUtils.isEmpty(trace)) {
                return null
            }
            return trace!!.first()
        }

    val lastPoint: VygLatLng?
        get() {
            if (CollectionUtils.isEmpty(traceList)) {
                return null
            }
            val trace = traceList!!.last().trace
            if (CollectionUtils.isEmpty(trace)) {
                return null
            }
            return trace!!.last()
        }

    /**
     * The node point list is shared, not copied, and a null traceList gives an empty list; path is
     * not carried over.
     */
    fun toTrackFileModel(): TrackFileModel {
        return TrackFileModel().apply {
            this.extend = this@TrackModel.extend
            this.nodePoints = this@TrackModel.nodePoints
            this.traceList = ArrayList<TrackFileModel.TrackFileItemModel>().apply {
                this@TrackModel.traceList?.forEach {
                    this.add(it.toTrackFileItemModel())
                }
            }
        }
    }

    fun containMergeTrack(): Boolean {
        // type 7 marks a merged track part
        return traceList?.find { it.type == 7 } != null
    }

    fun reducer(): List<TrackItemModel>? {
        // only tracks with 30000 points or more are thinned out
        if (gpsPoints.size < 30000) {
            return traceList
        }
        val result = ArrayList<TrackItemModel>()
        traceList?.forEach {
            // copy shares the trace list, but the trace is reassigned next, so the original part
            // keeps its points.
            val trackItemModel = it.copy()
            val pathSmoother = PathSmoother()
            pathSmoother.setJitterDistance(1f)
            trackItemModel.trace = pathSmoother.smooth(it.trace)
            // A part whose smoothed trace is empty is left out.
            if (CollectionUtils.isNotEmpty(trackItemModel.trace)) {
                result.add(trackItemModel)
            }
        }
        return result
    }

    class TrackItemModel : Serializable {

        var distance: Long = 0
        var trace: MutableList<VygLatLng>? = null
        var name: String? = null
        var path: String? = null
        var type: Int = 0

        fun toTrackFileItemModel(): TrackFileModel.TrackFileItemModel {
            return TrackFileModel.TrackFileItemModel().apply {
                this.distance = this@TrackItemModel.distance
                this.name = this@TrackItemModel.name
                this.type = this@TrackItemModel.type

                //process trace
                val sbTraceAll = StringBuilder("")
                // Null points are skipped; each other point is appended as longitude, latitude,
                // altitude, time, bearing and speed.
                this@TrackItemModel.trace?.forEach {
                    if (it != null) {
                        RouteTextWriter.appendPoint(sbTraceAll,
                                it.lng,
                                it.lat,
                                it.alt,
                                it.time,
                                it.bearing,
                                it.speed)
                    }
                }
                this.trace = sbTraceAll.toString().trim()
            }
        }

        val firstPoint: VygLatLng?
            get() {
                return if (CollectionUtils.isEmpty(trace)) {
                    null
                } else trace?.first()
            }

        val lastPoint: VygLatLng?
            get() {
                return if (CollectionUtils.isEmpty(trace)) {
                    null
                } else trace?.last()
            }

        /**
         * Shallow: the new part refers to the same trace list.
         */
        fun copy(): TrackItemModel {
            return TrackItemModel().apply {
                this.trace = this@TrackItemModel.trace
                this.name = this@TrackItemModel.name
                this.distance = this@TrackItemModel.distance
                this.type = this@TrackItemModel.type
                this.path = this@TrackItemModel.path
            }
        }
    }
}
