/*
 * Holds one serializable editing timeline: ordered clips, optional paster, music and transition
 * lists, volumes and an aspect ratio in width and height parts.
 */
package cn.callalin.android.voyager.lib.business.video.base.timeline

import java.io.Serializable

class TimelineData() : Serializable {
    var clipInfoList: MutableList<VideoClipInfo> = ArrayList()
    var pasterInfoList: List<VideoPasterInfo>? = null
    var musicInfoList: List<VideoMusicInfo>? = null
    var transitionInfoList: List<VideoTransitionInfo>? = null
    var originVideoVolume = 1f

    var musicVolume = 1f

    /**
     * The default is landscape. isVertical is true only when height exceeds width, so a square
     * ratio is not vertical.
     */
    var widthScale = 16
    var heightScale = 9

    /**
     * Volumes and the aspect parts keep their values through a clear.
     */
    fun clear() {
        clipInfoList.clear()
        pasterInfoList = null
        transitionInfoList = null
        musicInfoList = null
    }

    fun isVertical(): Boolean {
        return heightScale > widthScale
    }

    fun createSingleClipTimeLineData(index: Int): TimelineData {
        val data = TimelineData()
        data.widthScale = widthScale
        data.heightScale = heightScale

        data.originVideoVolume = originVideoVolume
        data.musicVolume = musicVolume

        val clipInfoListSize = clipInfoList.size
        // An out-of-range index yields a timeline with no clips rather than throwing.
        if (index >= 0 && index < clipInfoListSize) {
            val srcClipdInfo = clipInfoList[index]
            //只包含需要的信息
            val dtsClipInfo = VideoClipInfo()
            dtsClipInfo.filePath = srcClipdInfo.filePath
            dtsClipInfo.clipFxInfo = srcClipdInfo.clipFxInfo
            dtsClipInfo.imgMotionAnimate = srcClipdInfo.imgMotionAnimate
            dtsClipInfo.rotation = srcClipdInfo.rotation
            dtsClipInfo.type = srcClipdInfo.type
            dtsClipInfo.trimIn = srcClipdInfo.trimIn
            dtsClipInfo.trimOut = srcClipdInfo.trimOut
            // Speed is forced to 1.0. ROIs and offset keep their defaults, and clipFxInfo is
            // shared by reference, not copied.
            dtsClipInfo.speed = 1.0

            data.clipInfoList.add(dtsClipInfo)
        }

        return data
    }

}
