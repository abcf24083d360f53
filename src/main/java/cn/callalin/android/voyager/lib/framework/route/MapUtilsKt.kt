/*
 * Collects Kotlin extension helpers for route screens: TextView formatters that show placeholder
 * text for empty values, conversions between map, search and app coordinate types, and small
 * setters for track files, route signs and the video streaming context. Because of the JvmName
 * annotation, Java callers reach them as static methods of MapUtilsKt.
 */
@file:JvmName("MapUtilsKt")

package cn.callalin.android.voyager.lib.framework.route

import android.widget.TextView

import cn.callalin.android.voyager.lib.business.record2.model.TrackFileModel
import cn.callalin.android.voyager.lib.business.route.track.TraceFileWriter
import cn.callalin.android.voyager.lib.framework.location.CoordinateTransform
import cn.callalin.android.voyager.lib.framework.model.VygLatLng
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.model.VygRoadCondition
import cn.callalin.android.voyager.lib.util.DateUtils

import com.alibaba.fastjson.JSON
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.meicam.sdk.NvsStreamingContext

fun TextView.setFormattedText(value: Double, format: String, textSizeNormal: Float? = null, textSizeNull: Float? = null) {
    // Zero and Double.MIN_VALUE, the smallest positive double, both count as no value and get the
    // placeholder text and the empty-state text size.
    if (value == 0.0 || value == Double.MIN_VALUE) {
        textSizeNull?.let {
            textSize = it
        }
        text = "一一"
    } else {
        textSizeNormal?.let {
            textSize = it
        }
        text = String.format(format, value)
    }
}

fun TextView.setDistanceText(distance: Double, textSizeNormal: Float?, textSizeNull: Float?) {
    if (distance == 0.0) {
        textSizeNull?.let {
            textSize = it
        }
        text = "一一"
    } else {
        textSizeNormal?.let {
            textSize = it
        }
        // Only exact zero is treated as empty here; negative distances fall through to
        // formatDistance and get two decimals.
        formatDistance(distance)
    }
}

fun TextView.formatDistance(distance: Double) {
    // Precision drops as the value grows: 523.456 gives "523.46", 2345.67 gives "2345.7" and
    // 12345.6 gives "12346". The value is narrowed to Float first, so very large inputs can lose
    // digits before formatting.
    if (distance < 1000) {
        text = String.format("%.2f", distance.toFloat())
    } else if (distance < 10000) {
        text = String.format("%.1f", distance.toFloat())
    } else {
        text = String.format("%.0f", distance.toFloat())
    }
}

fun TextView.setLongText(value: Long, textSizeNormal: Float? = null, textSizeNull: Float? = null) {
    if (value == 0L) {
        textSizeNull?.let {
            textSize = it
        }
        text = "一一"
    } else {
        textSizeNormal?.let {
            textSize = it
        }
        text = DateUtils.formatDurationHms(value)
    }
}

fun <T> List<T>.getOrNull(index: Int): T? {
    // Negative or past-the-end indexes return null instead of throwing.
    return if (index >= 0 && size > index) get(index) else null
}

fun LatLng.toLatLonPoint(): LatLonPoint {
    return LatLonPoint(latitude, longitude)
}

fun LatLng.toMapLatLng(): LatLng {
    // Arguments go to CoordinateTransform longitude first, the reverse of the LatLng field order,
    // and the result is turned back into a LatLng.
    return CoordinateTransform.toGcj02(longitude, latitude).toLatLng()
}

fun LatLng.toGpsLatLng(): LatLng {
    return CoordinateTransform.toWgs84(longitude, latitude).toLatLng()
}

fun LatLng.toVygLatLng(): VygLatLng {
    return VygLatLng(latitude, longitude)
}


fun VygLatLng.toGcjVygLatLng(): VygLatLng {
    // Only position goes through the transform; altitude, time, bearing and speed are then copied
    // from the receiver onto the new point.
    val vygLatLng = CoordinateTransform.toWgs84(lng, lat)
    vygLatLng.alt = alt
    vygLatLng.time = time
    vygLatLng.bearing = bearing
    vygLatLng.speed = speed
    return vygLatLng
}

fun VygLatLng.toWgsVygLatLng(): VygLatLng {
    val vygLatLng = CoordinateTransform.toGcj02(lng, lat)
    vygLatLng.alt = alt
    vygLatLng.time = time
    vygLatLng.bearing = bearing
    vygLatLng.speed = speed
    return vygLatLng
}

fun LatLonPoint.toVygLatLngFromPoint(): VygLatLng {
    return VygLatLng(latitude, longitude)
}

fun TraceFileWriter.saveTrackFile(trackModel: TrackFileModel) {
    // writeText replaces whatever the trace file held with the model serialized to JSON by
    // fastjson.
    traceFile.writeText(JSON.toJSONString(trackModel))
}

fun VygPoint.setRouteSign(routeSign: VygRoadCondition?) {
    // Id and object are set together; a null sign clears both, leaving id 0 and no sign object.
    routeSign?.let { vygCondition ->
        this.routeSignId = vygCondition.signId
        this.routeSign = vygCondition
    } ?: let {
        this.routeSignId = 0
        this.routeSign = null
    }
}

fun NvsStreamingContext.clearCallbacks() {
    // Passing null to each setter detaches the playback, second playback and streaming engine
    // listeners from this context.
    setPlaybackCallback(null)
    setPlaybackCallback2(null)
    setStreamingEngineCallback(null)
}
