/*
 * Serializable model of a video track with the same fields as PhotoTrack: a name, a total duration
 * and a list of material segments.
 */
package cn.callalin.android.voyager.lib.business.video.template

import java.io.Serializable

class VideoTrack: Serializable {
    var name: String = "videoTrack"
    var duration: Double = 0.0
    var segments: List<MaterialSegment>? = null
}
