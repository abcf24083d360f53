package cn.callalin.android.voyager.lib.business.video.material

import java.io.Serializable

/**
 * A photo or video of the device offered as template material: file, size in pixels, date and
 * duration as MediaStore gives them, and whether it is picked.
 */
class MediaDataItem : Serializable {
    var isVideo = false
    var name: String? = null
    var path: String = ""
    var date: Long = 0
    var size: Long = 0
    var width = 0
    var height = 0
    var duration: Long = 0
    var selected = false

    val isVertical: Boolean
        get() = height > width
}
