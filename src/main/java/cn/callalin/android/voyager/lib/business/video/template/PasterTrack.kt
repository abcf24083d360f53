package cn.callalin.android.voyager.lib.business.video.template

import java.io.Serializable

/**
 * The template's sticker (paster) track: each segment shows one sticker package from position for
 * duration (seconds) at a place in the frame.
 */
class PasterTrack : Serializable {
    var name: String = "pasterTrack"
    var segments: List<Segment>? = null

    class Segment : Serializable {
        var type: String = "paster"
        var position: Double = 0.0
        var duration: Double = 0.0
        var paster: Paster? = null
    }

    class Paster : Serializable {
        /** The sticker package file and its licence file, as URLs. */
        var resourceUri: String? = null
        var resourceLic: String? = null
        var rotation: Float = 0f
        var location: Location? = null
    }

    class Location : Serializable {
        var x: Float = 0f
        var y: Float = 0f
        var width: Int = 0
        var height: Int = 0
    }
}
