/*
 * Serializable model of a photo track: a name, a total duration and a list of material segments.
 */
package cn.callalin.android.voyager.lib.business.video.template

import java.io.Serializable

class PhotoTrack : Serializable{
    var name: String = "photoTrack"
    var duration: Double = 0.0
    var segments: List<MaterialSegment>? = null
}
