/*
 * Builds a Meicam NvsTimeline from a TimelineData description, and can add a watermark sticker to
 * a finished timeline. createTimeline sizes the timeline from the data's aspect scales and fills
 * one video track clip by clip, setting speed, trim, rotation, image motion and a per-clip fx. It
 * then appends an audio track that stays empty, sets transitions between neighbouring clips, adds
 * animated stickers, and puts the music on a second audio track. When an SDK call fails, the step
 * logs or skips that piece rather than aborting. addDefaultSticker works only after
 * VideoResourceManager.loadResources has installed the watermark package.
 */
package cn.callalin.android.voyager.lib.business.video.base.utils

import android.graphics.PointF
import android.text.TextUtils
import android.util.Log
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.voyager.lib.business.video.base.timeline.TimelineData
import cn.callalin.android.voyager.lib.business.video.base.timeline.VideoClipFxInfo
import cn.callalin.android.voyager.lib.business.video.base.timeline.VideoClipInfo
import cn.callalin.android.voyager.lib.business.video.base.timeline.VideoMusicInfo
import cn.callalin.android.voyager.lib.business.video.base.timeline.VideoPasterInfo
import cn.callalin.android.voyager.lib.business.video.base.timeline.VideoTransitionInfo
import com.meicam.sdk.NvsAudioResolution
import com.meicam.sdk.NvsRational
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.meicam.sdk.NvsVideoClip
import com.meicam.sdk.NvsVideoResolution
import com.meicam.sdk.NvsVideoTrack
import java.io.File

object TimelineUtils {

    /**
     * Returns null only when the data is null or the timeline cannot be created. Once a timeline
     * exists it is always returned, even if its video track could not be appended; in that case
     * transitions, stickers and music are left out. The audio track appended here comes before the
     * music track, so music always lands on the second audio track.
     */
    @JvmStatic
    fun createTimeline(timelineData: TimelineData?, useTrim: Boolean): NvsTimeline? {
        if (timelineData == null) {
            Log.e("TimelineUtils", "timelineData is null, failed to create timeline")
            return null
        }

        val timeline = createStreamingTimeline(timelineData)
        if (timeline == null) {
            Log.e("TimelineUtils", "timeline is null, failed to create timeline")
            return null
        }

        if (!buildVideoTrack(timelineData, timeline, useTrim)) {
            return timeline
        }

        timeline.appendAudioTrack()
        applyTransitions(timeline, timelineData.transitionInfoList)
        applyPasters(timeline, timelineData.pasterInfoList)
        appendMusicTrack(timeline, timelineData.musicInfoList, timelineData.musicVolume)
        return timeline
    }

    /**
     * Output settings are fixed at 25 frames per second and 44100 Hz stereo audio. The video size
     * comes from buildVideoResolution, which may rewrite the scale fields of timelineData.
     */
    @JvmStatic
    private fun createStreamingTimeline(timelineData: TimelineData): NvsTimeline? {
        val streamingContext = NvsStreamingContext.getInstance()
        if (streamingContext == null) {
            Log.e("TimelineUtils", "failed to get streamingContext")
            return null
        }

        val videoRes = buildVideoResolution(timelineData)
        val videoFps = NvsRational(25, 1)
        val audioRes = NvsAudioResolution().apply {
            sampleRate = 44100
            channelCount = 2
        }
        return streamingContext.createTimeline(videoRes, videoFps, audioRes)
    }

    /**
     * Appends the single video track that applyTransitions later reads as index 0. A clip that
     * fails to append is skipped without stopping the others, and one original-sound gain is set
     * for the whole track, equal on left and right.
     */
    @JvmStatic
    private fun buildVideoTrack(timelineData: TimelineData?, timeline: NvsTimeline?, useTrim: Boolean): Boolean {
        if (timeline == null || timelineData == null) {
            return false
        }

        val videoTrack = timeline.appendVideoTrack()
        if (videoTrack == null) {
            Log.e("TimelineUtils", "failed to append video track")
            return false
        }

        for (videoClipInfo in timelineData.clipInfoList) {
            appendVideoClip(videoTrack, videoClipInfo, useTrim)
        }

        val videoVolume = timelineData.originVideoVolume
        videoTrack.setVolumeGain(videoVolume, videoVolume)
        return true
    }

    /**
     * 添加一段视频或者图片到 Timeline 上
     * @param videoTrack 视频在Timeline上的轨道
     * @param videoClipInfo 视频或者图片
     * @param useTrim 开始点和出点
     */
    @JvmStatic
    private fun appendVideoClip(videoTrack: NvsVideoTrack?, videoClipInfo: VideoClipInfo?, useTrim: Boolean) {
        if (videoTrack == null || videoClipInfo == null) {
            return
        }

        val videoClip = videoTrack.appendClip(videoClipInfo.filePath)
        if (videoClip == null) {
            Log.e("TimelineUtils", "addVideoClip() failed to append video clip")
            return
        }
        videoClip.sourceBackgroundMode = 1
        // Images and videos take different branches: images ignore useTrim and keep the clip's own
        // in point, while videos honour useTrim and the stored in and out points.
        if (videoClip.videoType == NvsVideoClip.VIDEO_CLIP_TYPE_IMAGE) {
            if (videoClipInfo.speed > 0) {
                videoClip.changeSpeed(videoClipInfo.speed)
            }
            // The in point comes from the clip, not from videoClipInfo, so an image only has its
            // out point moved. A trimOut of zero, or one not past that in point, keeps the default
            // length.
            val trimIn = videoClip.trimIn
            val trimOut = videoClipInfo.trimOut
            if (trimOut > 0 && trimOut > trimIn) {
                videoClip.changeTrimOutPoint(trimOut, true)
            }
            videoClip.imageMotionAnimationEnabled = videoClipInfo.imgMotionAnimate
            // With animation on, the region runs from startROI to endROI; with it off, both ends
            // are startROI, giving a fixed crop. Nothing is set unless both ROIs are present.
            if (videoClipInfo.startROI != null && videoClipInfo.endROI != null) {
                if (videoClip.imageMotionAnimationEnabled) {
                    videoClip.setImageMotionMode(2)
                    videoClip.setImageMotionROI(videoClipInfo.startROI, videoClipInfo.endROI)
                } else {
                    videoClip.setImageMotionROI(videoClipInfo.startROI, videoClipInfo.startROI)
                }
            }
        } else {
            if (videoClipInfo.speed > 0) {
                videoClip.changeSpeed(videoClipInfo.speed)
            }
            videoClip.extraVideoRotation = videoClipInfo.rotation
            // Without useTrim, the clip keeps its full length, and its clip fx is still applied.
            if (!useTrim) {
                applyClipFx(videoClip, videoClipInfo.clipFxInfo)
                return
            }

            // Each point changes only when set. A trimIn of 0 keeps the file start, and an out
            // point is applied only when it is past the in point; for example, trimIn 1000 with
            // trimOut 500 moves only the in point.
            val trimIn = videoClipInfo.trimIn
            val trimOut = videoClipInfo.trimOut
            if (trimIn > 0) {
                videoClip.changeTrimInPoint(trimIn, true)
            }
            if (trimOut > 0 && trimOut > trimIn) {
                videoClip.changeTrimOutPoint(trimOut, true)
            }
        }
        applyClipFx(videoClip, videoClipInfo.clipFxInfo)
    }

    /**
     * Existing effects are cleared first, so a clipFxInfo with an empty fxId just strips the
     * clip's fx. An fxMode of 1 appends fxId as a built-in effect and any other value as a
     * packaged one; a failed append is only logged.
     */
    @JvmStatic
    private fun applyClipFx(videoClip: NvsVideoClip?, clipFxInfo: VideoClipFxInfo?) {
        if (videoClip == null || clipFxInfo == null) {
            return
        }

        removeClipFx(videoClip)
        val fxId = clipFxInfo.fxId
        if (TextUtils.isEmpty(fxId)) {
            return
        }

        if (clipFxInfo.fxMode == 1) {
            if (videoClip.appendBuiltinFx(fxId) == null) {
                LogUtils.error("TimelineUtils", "buildTimelineFilter() Failed to append builtInFx-->$fxId")
            }
        } else if (videoClip.appendPackagedFx(fxId) == null) {
            LogUtils.error("TimelineUtils", "buildTimelineFilter() Failed to append packagedFx-->$fxId")
        }
    }

    /**
     * 在相邻片段之间设置转场，转场数量不足时使用最后一个转场
     */
    @JvmStatic
    private fun applyTransitions(timeline: NvsTimeline?, transitionInfoList: List<VideoTransitionInfo>?) {
        if (timeline == null || transitionInfoList == null || transitionInfoList.isEmpty()) {
            return
        }

        val videoTrack = timeline.getVideoTrackByIndex(0)
        if (videoTrack == null) {
            return
        }

        // Gap i lies between clip i and clip i+1. When the list is shorter than the number of
        // gaps, the last entry repeats: 4 clips and 2 transitions give gaps 0 and 1 their own
        // entries, and gap 2 reuses the second. A trMode of 1 picks a built-in transition and
        // other values a packaged one.
        val clipCount = videoTrack.clipCount
        if (clipCount > 1) {
            for (i in 0 until clipCount - 1) {
                val transitionInfo = if (i > transitionInfoList.size - 1) transitionInfoList.last() else transitionInfoList[i]
                if (transitionInfo.trMode == 1) {
                    videoTrack.setBuiltinTransition(i, transitionInfo.trId)
                } else {
                    videoTrack.setPackagedTransition(i, transitionInfo.trId)
                }
            }
        }
    }

    @JvmStatic
    private fun applyPasters(timeline: NvsTimeline?, pasterInfoList: List<VideoPasterInfo>?) {
        if (timeline == null || pasterInfoList == null) {
            return
        }

        // Every sticker already on the timeline is removed first. The loop relies on
        // removeAnimatedSticker returning the following sticker and ending at null.
        var animatedSticker = timeline.firstAnimatedSticker
        while (animatedSticker != null) {
            animatedSticker = timeline.removeAnimatedSticker(animatedSticker)
        }

        for (pasterInfo in pasterInfoList) {
            val addedSticker = timeline.addAnimatedSticker(pasterInfo.inPoint, pasterInfo.duration, pasterInfo.id)
            if (addedSticker != null) {
                addedSticker.setTranslation(PointF(pasterInfo.x, pasterInfo.y))
                // The scale maps the sticker's original width to pasterInfo.width, so 300 over an
                // original width of 150 gives 2. A zero original width leaves the scale untouched,
                // and a sticker that fails to add is skipped.
                val stickerWidth = addedSticker.originalBoundingRect.right - addedSticker.originalBoundingRect.left
                if (stickerWidth > 0) {
                    addedSticker.setScale(pasterInfo.width / stickerWidth)
                }
                addedSticker.setRotationZ(pasterInfo.rotation)
            }
        }
    }

    @JvmStatic
    private fun appendMusicTrack(timeline: NvsTimeline?, musicInfoList: List<VideoMusicInfo>?, musicVolume: Float) {
        if (timeline == null || musicInfoList == null || musicInfoList.isEmpty()) {
            return
        }

        // One gain covers all music clips. Paths that do not exist on disk are skipped, so the
        // track can hold fewer clips than the list.
        val audioTrack = timeline.appendAudioTrack() ?: return
        audioTrack.setVolumeGain(musicVolume, musicVolume)
        for (musicInfo in musicInfoList) {
            if (File(musicInfo.filePath).exists()) {
                audioTrack.appendClip(musicInfo.filePath)
            }
        }
    }

    @JvmStatic
    private fun removeClipFx(videoClip: NvsVideoClip?): Boolean {
        if (videoClip == null) {
            return false
        }
        // fxCount is read once, so the loop runs until i reaches the starting count. Null entries
        // move i forward, while removed ones leave it in place. The method returns true for any
        // non-null clip.
        val fxCount = videoClip.fxCount
        var i = 0
        while (i < fxCount) {
            val videoFx = videoClip.getFxByIndex(i)
            if (videoFx == null) {
                i++
                continue
            }
            LogUtils.error("TimelineUtils", "fx name: " + videoFx.builtinVideoFxName)
            // 移除后后面的特效会前移，所以索引不变
            videoClip.removeFx(i)
        }
        return true
    }

    /**
     * 根据Timeline的宽高比生成一个新的宽高值
     */
    @JvmStatic
    private fun buildVideoResolution(timelineData: TimelineData): NvsVideoResolution {
        val videoRes = NvsVideoResolution()
        // A zero in either scale is replaced with 16:9 inside timelineData itself, so callers see
        // the new values.
        if (timelineData.widthScale == 0 || timelineData.heightScale == 0) {
            timelineData.widthScale = 16
            timelineData.heightScale = 9
        }
        // The shorter side is fixed at 720 and the longer side is scaled, multiplying before the
        // integer division. For example, 16:9 gives 1280x720, 4:3 gives 960x720 and 9:16 gives
        // 720x1280.
        if (timelineData.widthScale >= timelineData.heightScale) {
            videoRes.imageWidth = 720 * timelineData.widthScale / timelineData.heightScale
            videoRes.imageHeight = 720
        } else {
            videoRes.imageWidth = 720
            videoRes.imageHeight = 720 * timelineData.heightScale / timelineData.widthScale
        }
        videoRes.imagePAR = NvsRational(1, 1)
        return videoRes
    }

    /**
     * 添加水印
     */
    @JvmStatic
    fun addDefaultSticker(timeline: NvsTimeline?) {
        if (timeline == null) {
            return
        }
        // Nothing is added without an installed watermark package. The sticker spans from 0 to the
        // timeline's duration at call time, so clips appended later are not covered.
        val pasterJson = VideoResourceManager.getPasterJson() ?: return
        val sticker = timeline.addAnimatedSticker(0, timeline.duration, pasterJson.assetPackageId)
        if (sticker != null) {
            val videoResWidth = timeline.videoRes.imageWidth
            val videoResHeight = timeline.videoRes.imageHeight
            val stickerWidth = 208
            val stickerHeight = 208
            val scale = stickerWidth / (sticker.originalBoundingRect.right - sticker.originalBoundingRect.left)
            val scaleX = scale
            // The half sticker widths cancel, so translationX is videoResWidth/2 - 111 and
            // translationY is 56.3 - videoResHeight/2. For a 1280x720 timeline that gives 529 and
            // -303.7.
            val translationX = stickerWidth * 0.5 + videoResWidth * 0.5 - 640 + 529 - stickerWidth * 0.5
            val translationY = (-(303.7 - 360 + stickerHeight * 0.5) - videoResHeight * 0.5) + stickerHeight * 0.5
            sticker.setScale(scaleX.toFloat())
            sticker.setTranslation(PointF(translationX.toFloat(), translationY.toFloat()))
        }
    }

}
