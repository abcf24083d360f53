/*
 * Turns a parsed template into a TimelineData, or null when the template has neither video nor
 * photo segments or yields no clips. parseTimeline is the only public entry and calls the private
 * builders in a fixed order. First it sets the aspect scale from the first media segment, then
 * builds clips, so image ROIs are computed against that scale. It then attaches filters by clip
 * index and appends transitions, music, pasters and mixer volumes. When a segment's start ROI is
 * missing, a default is computed and written back onto the template's segment objects.
 */
package cn.callalin.android.voyager.lib.business.video.base.utils

import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.business.route.RouteMediaHelper
import cn.callalin.android.voyager.lib.business.video.base.NvsStreamingHelper
import cn.callalin.android.voyager.lib.business.video.base.timeline.TimelineData
import cn.callalin.android.voyager.lib.business.video.base.timeline.VideoClipFxInfo
import cn.callalin.android.voyager.lib.business.video.base.timeline.VideoClipInfo
import cn.callalin.android.voyager.lib.business.video.base.timeline.VideoMusicInfo
import cn.callalin.android.voyager.lib.business.video.base.timeline.VideoPasterInfo
import cn.callalin.android.voyager.lib.business.video.base.timeline.VideoTransitionInfo
import cn.callalin.android.voyager.lib.business.video.template.AudioMixterTrack
import cn.callalin.android.voyager.lib.business.video.template.AudioTrack
import cn.callalin.android.voyager.lib.business.video.template.FilterTrack
import cn.callalin.android.voyager.lib.business.video.template.ImageROI
import cn.callalin.android.voyager.lib.business.video.template.MaterialSegment
import cn.callalin.android.voyager.lib.business.video.template.PasterTrack
import cn.callalin.android.voyager.lib.business.video.template.Template
import cn.callalin.android.voyager.lib.business.video.template.TransitionTrack

/**
 * 将模板解析为时间线数据
 */
object TemplateTimelineParser {
    /**
     * 解析模板
     */
    fun parseTimeline(template: Template?): TimelineData? {
        if (template == null) return null
        val clipList: MutableList<VideoClipInfo> = mutableListOf()
        val timelineData = TimelineData()

        // Video segments take precedence: photo segments are read only when template.video is
        // null. A non-null video with null segments yields no clips and ends in the empty-clip
        // return below.
        if (template.video != null) {
            template.video?.segments?.forEachIndexed { index, segment ->
                if (index == 0) { // 使用素材数据第一个判断图片比例
                    // This runs before the first clip is built because calculateImageRoi reads
                    // widthScale and heightScale. It runs at index 0 even if that segment has no
                    // path and produces no clip.
                    applyAspectScale(timelineData, template, segment.mediaDataItem?.isVertical ?: false)
                }
                buildVideoClip(timelineData, segment)?.let { clipList.add(it) }
            }
        } else if (template.photo != null) {
            template.photo?.segments?.forEachIndexed { index, segment ->
                if (index == 0) { // 使用素材数据第一个判断图片比例
                    applyAspectScale(timelineData, template, segment.mediaDataItem?.isVertical ?: false)
                }
                buildPhotoClip(timelineData, segment)?.let { clipList.add(it) }
            }
        } else {
            LogUtils.debug("VideoTemplateParser", "template is invalid")
            return null
        }

        // clipIndex is a position in clipList, which omits segments without a path, so it can
        // differ from the segment's position in the template. Out-of-range indexes and empty
        // package ids are dropped. A later filter with the same clipIndex overwrites an earlier
        // one.
        template.filter?.segments
            ?.filter { it.clipIndex >= 0 && it.clipIndex < clipList.size && StringUtils.isNotEmpty(it.packageId) }
            ?.forEach { buildClipFx(it)?.let { fxInfo -> clipList[it.clipIndex].clipFxInfo = fxInfo } }

        // A template whose segments all lack a path ends here with null rather than an empty
        // timeline.
        if (CollectionUtils.isEmpty(clipList)) {
            LogUtils.debug("VideoTemplateParser", "clipInfo is null, template is invalid")
            return null
        }
        timelineData.clipInfoList.addAll(clipList)

        timelineData.transitionInfoList = buildTransitions(template.transition)

        timelineData.musicInfoList = buildMusic(template.audio)

        timelineData.pasterInfoList = buildPasters(template.paster)

        applyMixterVolumes(timelineData, template.audioMixter)

        return timelineData
    }

    private fun applyAspectScale(timelineData: TimelineData, template: Template, vertical: Boolean) {
        // The template's own ratio wins only when both parts are positive. Otherwise the
        // orientation of the first media item picks 9:16 or 16:9.
        if (template.movieWidthScale > 0 && template.movieHeightScale > 0) { // 模板如果有指定比例则使用模板的比例
            timelineData.widthScale = template.movieWidthScale
            timelineData.heightScale = template.movieHeightScale
        } else if (vertical) {
            timelineData.widthScale = 9
            timelineData.heightScale = 16
        } else {
            timelineData.widthScale = 16
            timelineData.heightScale = 9
        }
    }

    private fun buildVideoClip(timelineData: TimelineData, segment: MaterialSegment): VideoClipInfo? {
        val path = segment.mediaDataItem?.path ?: return null
        val clipInfo = VideoClipInfo().apply {
            filePath = path
            // segment.isVideo() picks type 0, otherwise 1, and only type 1 clips get ROI handling
            // below.
            type = if (segment.isVideo()) 0 else 1
            trimIn = segment.offset.toLong()
            // A non-positive rate falls back to 1.0. For example, offset 0, duration 2 and rate
            // 1.5 give trimOut 0 + 2 * 1.5 * 1,000,000 = 3,000,000, and speed 1.5.
            val rate = if (segment.rate > 0) segment.rate.toDouble() else 1.0
            // trimIn takes offset unscaled, while trimOut adds the scaled duration to that same
            // offset.
            trimOut = segment.offset + (segment.duration * rate * 1000000).toLong()
            rotation = segment.rotation
            offset = segment.offset.toLong()
            this.speed = rate
        }
        if (!segment.isVideo()) {
            applyClipRoi(timelineData, clipInfo, segment)
        }
        return clipInfo
    }

    /**
     * Unlike buildVideoClip, rate, rotation, offset and speed are not copied, and ROI handling
     * runs for every segment whatever its type.
     */
    private fun buildPhotoClip(timelineData: TimelineData, segment: MaterialSegment): VideoClipInfo? {
        val path = segment.mediaDataItem?.path ?: return null
        val clipInfo = VideoClipInfo().apply {
            filePath = path
            type = if (segment.isVideo()) 0 else 1
            trimIn = segment.offset.toLong()
            trimOut = segment.offset + (segment.duration * 1000000).toLong()
        }
        applyClipRoi(timelineData, clipInfo, segment)
        return clipInfo
    }


    private fun applyClipRoi(
        timelineData: TimelineData,
        clipInfo: VideoClipInfo,
        segment: MaterialSegment
    ) {
        // 设置拍摄的动画
        if (StringUtils.isNotEmpty(segment.animation)) {
            // The motion flag is set only for a non-empty animation other than "none", and it is
            // never cleared here.
            if (segment.animation != "none") {
                clipInfo.imgMotionAnimate = true
            }
        }
        if (segment.startROI == null) { // 填补一个默认的
            // This writes the computed ROIs into the segment itself, so a later parse of the same
            // template reuses them. When the media size or scale is zero, nothing is set and the
            // clip gets no ROI.
            calculateImageRoi(timelineData, segment)
        }
        val startRoi = segment.startROI
        val endRoi = segment.endROI
        // Both ends must exist. A segment with a start ROI but no end ROI leaves the clip's ROIs
        // untouched.
        if (startRoi != null && endRoi != null) {
            clipInfo.startROI = startRoi.coverRectF()
            clipInfo.endROI = endRoi.coverRectF()
        }
    }

    private fun buildClipFx(item: FilterTrack.Segment?): VideoClipFxInfo? {
        val packageId = item?.packageId ?: return null
        val filterData = VideoResourceManager.findFilterByPackageId(packageId)
        // Null is returned when the package id is unknown or has no asset id, and the caller then
        // leaves the clip without an effect.
        return filterData?.assetPackageId?.let { id ->
            VideoClipFxInfo(2, id, filterData.name)
        }
    }

    private fun buildTransitions(track: TransitionTrack?): List<VideoTransitionInfo> {
        val transitionList: MutableList<VideoTransitionInfo> = mutableListOf()
        if (track != null) {
            track.segments?.forEach {
                // Exactly one entry is added per segment, even when the lookup fails. A failed
                // lookup adds a placeholder with a null id and an empty name, which keeps the list
                // position-aligned with the template's transition segments.
                val transitionInfo = if (StringUtils.isNotEmpty(it.subtype)) {
                    // 系统转场
                    val transition = VideoResourceManager.findTransitionByName(it.subtype!!)
                    transition?.builtinName?.let { builtinName ->
                        VideoTransitionInfo(1, builtinName, transition.name)
                    } ?: VideoTransitionInfo(1, null, "")
                } else {
                    // 自定义转场需要映射名字
                    val transition = VideoResourceManager.findTransitionByPackageId(it.packageId)
                    transition?.assetPackageId?.let { id ->
                        VideoTransitionInfo(2, id, transition.name)
                    } ?: VideoTransitionInfo(2, null, "")
                }
                transitionList.add(transitionInfo)
            }
        }
        return transitionList
    }

    private fun buildMusic(track: AudioTrack?): List<VideoMusicInfo> {
        val musicInfoList: MutableList<VideoMusicInfo> = mutableListOf()
        track?.segments?.forEach {
            val file = RouteMediaHelper.getLocalFile(it.resourceUri)
            // Segments whose resource does not resolve to an existing local file are skipped
            // silently.
            if (file != null && file.exists()) {
                musicInfoList.add(VideoMusicInfo(file.absolutePath))
            }
        }
        return musicInfoList
    }

    private fun applyMixterVolumes(timelineData: TimelineData, track: AudioMixterTrack?) {
        var originVideoVolume = 1.0F
        var musicVolume = 1.0F
        val segments = track?.segments
        // With no mixer segments the method returns before writing, so the timeline keeps whatever
        // volumes it already held.
        if (segments == null || segments.isEmpty()) return
        // Only the first mixer segment is read. Within it, trackId 0 sets the original-video
        // volume and 1 sets the music volume. Other ids are ignored, and when an id repeats, the
        // last one wins.
        val segment = segments[0]
        val trackList = segment.refTracks
        if (segment != null && trackList != null) {
            trackList.forEach {
                when (it.trackId) {
                    0 -> {
                        originVideoVolume = it.volume
                    }
                    1 -> {
                        musicVolume = it.volume
                    }
                }
            }
        }
        timelineData.originVideoVolume = originVideoVolume
        timelineData.musicVolume = musicVolume
    }

    private fun buildPasters(track: PasterTrack?): List<VideoPasterInfo>? {
        // This returns null when the track or its segments are absent, but an empty list when
        // segments exist and none produce a paster.
        val segmentList = track?.segments ?: return null
        val pasterInfoList: MutableList<VideoPasterInfo> = mutableListOf()
        val builder = StringBuilder()
        segmentList.forEach {
            // Segments without a paster are skipped. Both the icon and license files must exist
            // locally, and a location must be present.
            val paster = it.paster ?: return@forEach
            val iconFile = RouteMediaHelper.getLocalFile(paster.resourceUri)
            val jsonFile = RouteMediaHelper.getLocalFile(paster.resourceLic)
            val location = paster.location
            if (iconFile != null && iconFile.exists()
                && jsonFile != null && jsonFile.exists()
                && location != null) {
                // The builder is shared across iterations, so it is cleared before each call so
                // that one paster's text cannot leak into the next.
                builder.setLength(0)
                NvsStreamingHelper.installPackageStrict(
                    iconFile.absolutePath,
                    jsonFile.absolutePath,
                    builder
                )
                // A paster is added only when installPackageStrict leaves text in the builder, and
                // that text becomes the paster's id. Position and duration are scaled by
                // 1,000,000, so a duration of 2.5 becomes 2,500,000.
                if (builder.isNotEmpty()) {
                    val pasterInfo = VideoPasterInfo(
                        2,
                        builder.toString(),
                        "",
                        location.width,
                        location.height,
                        location.x,
                        location.y,
                        (it.position * 1000000).toLong(),
                        (it.duration * 1000000).toLong(),
                        paster.rotation
                    )
                    pasterInfoList.add(pasterInfo)
                }
            }
        }
        return pasterInfoList
    }

    private fun calculateImageRoi(timelineData: TimelineData, segment: MaterialSegment) {
        // 比例
        val movieWidth = timelineData.widthScale * 100f
        val movieHeight = timelineData.heightScale * 100f
        val imgWidth = segment.mediaDataItem?.width?.toFloat() ?: 0F
        val imgHeight = segment.mediaDataItem?.height?.toFloat() ?: 0F

        if (movieWidth != 0F && movieHeight != 0F && imgWidth != 0F && imgHeight != 0F) {
            // Get the bounding rectangle of the image clip in the timeline.
            var startRoi: ImageROI
            // This compares aspect ratios: a relatively wider image fills the height and gets a
            // horizontal extent below 1. Take a 1600x900 movie and a 1920x800 image, with 2.4 >
            // 1.78: scale = 900/800 = 1.125 and extent = 1600/(1920*1.125) ≈ 0.741, giving
            // (-0.741, 1, 0.741, -1).
            if (imgWidth / imgHeight > movieWidth / movieHeight) {
                val scale = (1.0 * movieHeight / imgHeight).toFloat()
                startRoi = ImageROI(
                    -movieWidth / (imgWidth * scale),
                    1f, movieWidth / (imgWidth * scale),
                    -1f
                )
            } else {
                // For a taller image, the width is filled. A 4000x3000 image in 1600x900 gives
                // scale 0.4 and vertical extent 900/1200 = 0.75, so the ROI is (-1, 0.75, 1,
                // -0.75).
                val scale = (1.0 * movieWidth / imgWidth).toFloat()
                startRoi = ImageROI(
                    -1f,
                    movieHeight / (imgHeight * scale),
                    1f, -movieHeight / (imgHeight * scale)
                )
            }
            // The end ROI is the start ROI scaled by 0.785 about the centre. For example, (-1,
            // 0.75, 1, -0.75) becomes (-0.785, 0.589, 0.785, -0.589), a tighter region than at the
            // start.
            val endRoi = ImageROI(
                startRoi.left * 0.785f, startRoi.top * 0.785f, startRoi.right * 0.785f,
                startRoi.bottom * 0.785f
            )
            segment.startROI = startRoi
            segment.endROI = endRoi
        } else {
            LogUtils.warn("VideoTemplateParser", "calculateImageClipROI 无效的图片数据")
        }
    }
}
