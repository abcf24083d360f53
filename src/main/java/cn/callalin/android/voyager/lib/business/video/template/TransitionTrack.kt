/*
 * Serializable model of a transition track: a named list of segments, each with a subtype, a
 * package id and a default type of transition.
 */
package cn.callalin.android.voyager.lib.business.video.template

import java.io.Serializable

class TransitionTrack : Serializable {
    var name: String = "transitionTrack"
    var segments: List<Segment>? = null

    class Segment : Serializable {
        var type: String = "transition"
        var subtype: String? = null
        var packageId: String? = null
    }
}
