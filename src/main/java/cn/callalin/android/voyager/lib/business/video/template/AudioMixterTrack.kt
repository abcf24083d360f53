/*
 * Serializable model of an audio mixing track: a named list of segments, each with a duration and
 * position plus a list of referenced tracks that each carry an id and a volume.
 */
package cn.callalin.android.voyager.lib.business.video.template

import java.io.Serializable

class AudioMixterTrack : Serializable {
    var name: String = "audioMixterTrack"
    var segments: List<Segment>? = null

    class Segment : Serializable {
        var type: String = "audioMixter"
        var duration: Double = 0.0
        var position: Double = 0.0
        var refTracks: List<MixterTrack>? = null
    }

    class MixterTrack : Serializable {
        var trackId: Int = 0
        var volume: Float = 0.toFloat()
    }
}
