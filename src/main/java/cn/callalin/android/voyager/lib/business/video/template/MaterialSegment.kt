/*
 * Serializable model of one media piece in a photo or video track: the media item, start and end
 * regions of interest, duration, rate, rotation, cropping flag, play mode, animation and offset.
 */
package cn.callalin.android.voyager.lib.business.video.template

import cn.callalin.android.voyager.lib.business.video.material.MediaDataItem

import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable

class MaterialSegment: Serializable {

    var mediaDataItem: MediaDataItem? = null
    var startROI: ImageROI? = null
    var endROI: ImageROI? = null
    var duration: Double = 0.0
    var rate: Double = 1.0
    var rotation: Int = 0
    var shouldCropContent: Boolean = false
    var playMode: String = "normal"
    var animation: String? = null
    var offset: Long = 0

    /**
     * Returns false when mediaDataItem is null, because the ?. call yields null, which is not
     * equal to true.
     */
    @JSONField(serialize = false)
    fun isVideo(): Boolean {
        return mediaDataItem?.isVideo == true
    }
}
