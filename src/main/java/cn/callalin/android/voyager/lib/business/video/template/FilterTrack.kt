/*
 * Serializable model of a filter track: a named list of segments, each linking a filter name and
 * package id to a clip index.
 */
package cn.callalin.android.voyager.lib.business.video.template

import java.io.Serializable

class FilterTrack : Serializable {
    var name: String = "filterTrack"
    var segments: List<Segment>? = null

    class Segment : Serializable {
        var type: String = "filter"
        var clipIndex: Int = 0
        var filterName: String? = null
        var packageId: String? = null
    }
}
