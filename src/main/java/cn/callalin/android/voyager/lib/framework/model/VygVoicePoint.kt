package cn.callalin.android.voyager.lib.framework.model

import java.io.Serializable

/**
 * A spoken prompt placed on a route (a planned step's instruction, or a route's stored voice
 * points): where it is (GCJ) and what to say.
 */
class VygVoicePoint : Serializable {
    var lat: Double = 0.0
    var lng: Double = 0.0
    var text: String = ""
}
