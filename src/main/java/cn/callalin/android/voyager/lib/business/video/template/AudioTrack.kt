/*
 * Serializable model of an audio track as a named list of segments, each holding a duration, id,
 * name and resource URI.
 */
package cn.callalin.android.voyager.lib.business.video.template

import java.io.Serializable

class AudioTrack : Serializable {
    var name: String = "audioTrack"
    var segments: List<Segment>? = null

    class Segment : Serializable {
        var type: String = "audio"
        var duration: Double = 0.0
        var id: Long = 0
        var name: String? = null
        /**
         * TemplateResourceDownloader fetches this URI when it is a network URL.
         */
        var resourceUri: String? = null
    }
}
