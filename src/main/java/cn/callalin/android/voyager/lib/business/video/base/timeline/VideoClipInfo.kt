/*
 * Describes one serializable timeline clip: source path, trim range, speed, rotation, optional
 * start and end regions, and an effect.
 */
package cn.callalin.android.voyager.lib.business.video.base.timeline

import android.graphics.RectF
import java.io.Serializable

class VideoClipInfo : Serializable {

    /**
     * clip的类型 0：视频 1：图片
     */
    var type = CLIP_TYPE_VIDEO

    var filePath: String? = null

    var trimIn: Long = 0
    var trimOut: Long = 0

    /**
     * Starts at 0.0. createSingleClipTimeLineData sets 1.0 on its copy.
     */
    var speed = 0.0

    var rotation = 0

    var startROI: RectF? = null
    var endROI: RectF? = null

    var imgMotionAnimate = false

    var clipFxInfo: VideoClipFxInfo? = null

    var offset: Long = 0

    companion object {
        const val CLIP_TYPE_VIDEO = 0
        const val CLIP_TYPE_IMAGE = 1
    }
}
