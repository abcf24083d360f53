/*
 * Drives the template video preview screen. It downloads a template's resources off the main
 * thread and parses them into timeline data. It then lets the screen shift clips and apply image
 * crop regions, and finally compiles an mp4 that is handed to moment publishing. Results reach the
 * activity only through a weak reference and only while the activity is not destroyed.
 * loadTemplate must succeed before the other methods run, because they read the lateinit
 * timelineData. Each edit is written to both timelineData and template, and the template is then
 * stored in TemplateCache.
 */
package cn.callalin.android.voyager.lib.business.video.edit

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.MainThreadUtils
import cn.callalin.android.voyager.lib.business.album.model.RichVideo
import cn.callalin.android.voyager.lib.business.album.viewmodel.RichVideoViewModel
import cn.callalin.android.voyager.lib.business.moment.publish.PublishMomentFragment
import cn.callalin.android.voyager.lib.business.route.share.video.record.BigVideoDataHolder
import cn.callalin.android.voyager.lib.business.topic.list.item.TopicItem
import cn.callalin.android.voyager.lib.business.ucenter.profile.clip.PhotoHelper
import cn.callalin.android.voyager.lib.business.video.base.NvsStreamingHelper
import cn.callalin.android.voyager.lib.business.video.base.timeline.TimelineData
import cn.callalin.android.voyager.lib.business.video.base.timeline.VideoClipInfo
import cn.callalin.android.voyager.lib.business.video.base.utils.TemplateTimelineParser
import cn.callalin.android.voyager.lib.business.video.base.utils.TimelineUtils
import cn.callalin.android.voyager.lib.business.video.template.Template
import cn.callalin.android.voyager.lib.business.video.template.TemplateResourceDownloader
import cn.callalin.android.voyager.lib.framework.route.VoyagerDirs
import cn.callalin.android.voyager.lib.util.ToastUtils

import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline

import java.io.File
import java.lang.ref.WeakReference

/**
 * A weak reference, so background tasks and engine callbacks do not keep a closed activity alive.
 */
class VideoPreviewPresenter(private val activityReference: WeakReference<VideoPreviewActivity>) {
    lateinit var template: Template
    lateinit var timelineData: TimelineData
    /**
     * Index into timelineData.clipInfoList of the clip being edited. moveSelectedClip ignores it
     * when it is out of range.
     */
    var selectedClipIndex = 0

    fun loadTemplate(template: Template) {
        this.template = template
        // Download and parsing run as a background task, and every outcome is posted to the main
        // thread before the activity is touched.
        CallalinConfig.executeTask(Runnable {
            try {
                TemplateResourceDownloader.downloadAll(template)
                val timelineData = TemplateTimelineParser.parseTimeline(template)

                MainThreadUtils.post(Runnable {
                    if (!isActivityDestroyed()) {
                        val activity = activityReference.get()!!
                        // A null parse result counts as failure, and timelineData is assigned only
                        // on success.
                        if (timelineData != null) {
                            this@VideoPreviewPresenter.timelineData = timelineData
                            activity.onDownloadSuccess()
                        } else {
                            activity.onDownloadFailed()
                        }
                    }
                })
            } catch (e: Exception) {
                MainThreadUtils.post(Runnable {
                    if (!isActivityDestroyed()) {
                        val activity = activityReference.get()!!
                        activity.onDownloadFailed()
                    }
                })
            }
        })
    }

    fun exportVideo(topic: TopicItem?) {
        if (!isActivityDestroyed()) {
            // This strong local is used only outside the compile callbacks, which read the weak
            // reference instead.
            val activity = activityReference.get()!!
            val timeline = TimelineUtils.createTimeline(timelineData, true)

            if (timeline == null) {
                ToastUtils.showToast("生成视频失败")
                return
            }

            // Whole seconds by integer division, so 15,900,000 µs gives 15.
            val durationInSeconds = timeline.duration / 1000000
            TimelineUtils.addDefaultSticker(timeline)
            val streamingContext = NvsStreamingHelper.getStreamingContext()
            // The file is named after the current epoch milliseconds, so each export writes a new
            // file.
            val outputVideo = File(VoyagerDirs.getPublicMarsRouteDir(), "${System.currentTimeMillis()}.mp4")
            // Registered before compiling starts. Both terminal callbacks remove the timeline from
            // the streaming context.
            streamingContext.setCompileCallback(object : NvsStreamingContext.CompileCallback {
                override fun onCompileFailed(timeline: NvsTimeline?) {
                    streamingContext.removeTimeline(timeline)
                    if (!isActivityDestroyed()) {
                        activityReference.get()?.hideLoading()
                        LogUtils.error("kshj", "onCompileFailed")
                        ToastUtils.showToast("生成视频失败")
                    }
                }

                override fun onCompileProgress(timeline: NvsTimeline?, progress: Int) {
                    LogUtils.error("kshj", "onCompileProgress: $progress")
                }

                override fun onCompileFinished(timeline: NvsTimeline?) {
                    LogUtils.error("kshj", "onCompileFinished")
                    streamingContext.removeTimeline(timeline)
                    activityReference.get()?.hideLoading()

                    // Success is judged by whether the output file exists. The file is then added
                    // to the media library and opened in the publish screen with its duration and
                    // template id.
                    if (outputVideo.exists()) {
                        if (!isActivityDestroyed()) {
                            PhotoHelper.scanMediaFile(outputVideo)
                            ToastUtils.showToast("视频已保存至相册")

                            val video = RichVideo()
                            video.url = outputVideo.absolutePath
                            video.duration = durationInSeconds
                            video.templateId = template.templateId
                            val model = RichVideoViewModel(video)
                            PublishMomentFragment.launcher.launchVideoPublish(
                                    model,
                                    BigVideoDataHolder.route, topic)
                        }
                    } else {
                        ToastUtils.showToast("生成视频失败")
                    }
                }
            })

            // Portrait output is compiled 1280 pixels high; landscape or square output is compiled
            // 720 pixels high.
            if (timeline.videoRes.imageHeight > timeline.videoRes.imageWidth) {
                streamingContext.setCustomCompileVideoHeight(1280)
            } else {
                streamingContext.setCustomCompileVideoHeight(720)
            }

            // A false return means compiling never started, so no callback will run. Cleanup and
            // the failure message happen here instead.
            if (!streamingContext.compileTimeline(timeline, 0, timeline.duration,
                            outputVideo.absolutePath, 256,
                            1, 0)) {
                streamingContext.removeTimeline(timeline)
                activity.hideLoading()
                ToastUtils.showToast("生成视频失败")
            }
        }
    }

    fun createSingleClipTimeline(): TimelineData {
        return timelineData.createSingleClipTimeLineData(selectedClipIndex)
    }

    /**
     * Shifts the clip's trim window by the change in offset, so the clip keeps its length. For
     * example, a clip at offset 1,000,000 with trimIn 1,000,000 and trimOut 6,000,000, moved to
     * 3,000,000, gets trimIn 3,000,000 and trimOut 8,000,000. The matching template segment takes
     * the new offset, and the template is then cached.
     */
    fun moveSelectedClip(offset: Long) {
        val totalClipCount = timelineData.clipInfoList.size
        if (selectedClipIndex >= 0 && totalClipCount > selectedClipIndex) {
            val selectedClip = timelineData.clipInfoList[selectedClipIndex]
            selectedClip.trimIn += (offset - selectedClip.offset)
            selectedClip.trimOut += (offset - selectedClip.offset)
            selectedClip.offset = offset

            val matchedMaterialSegment = template.materialSegment?.getOrNull(selectedClipIndex)
            matchedMaterialSegment?.let {
                it.offset = offset
            }

            TemplateCache.setCachedTemplate(template)
        }
    }

    /**
     * Image models are consumed in order, one per image clip and again one per image segment. The
     * list must hold at least that many models, or indexing throws. A model is applied only when
     * both of its ROIs are set. Clips also need a matching file path and get the rectangle
     * converted by coverRectF, while segments take the raw ROIs with no path check.
     */
    fun applyImageEdits(list: List<ImageEditModel>) {
        if (!CollectionUtils.isEmpty(list)) {
            var i = 0
            for (clip in timelineData.clipInfoList) {
                if (clip.type == VideoClipInfo.CLIP_TYPE_IMAGE) {
                    // The index advances for every image clip, even when the path check below
                    // fails, which keeps models and clips aligned.
                    val model = list[i++]
                    if (clip.filePath == model.path) {
                        if (model.startROI != null && model.endROI != null) {
                            clip.startROI = model.startROI?.coverRectF()
                            clip.endROI = model.endROI?.coverRectF()
                        }
                    }
                }
            }

            // Restarts the count so that template segments are paired with the same models from
            // the beginning.
            i = 0
            template.materialSegment?.forEach {
                val mediaDataItem = it.mediaDataItem
                if (mediaDataItem != null && !mediaDataItem.isVideo) {
                    val model = list[i++]
                    if (model.startROI != null && model.endROI != null) {
                        it.startROI = model.startROI
                        it.endROI = model.endROI
                    }
                }
            }

            TemplateCache.setCachedTemplate(template)
        }
    }

    /**
     * A cleared reference counts as destroyed.
     */
    private fun isActivityDestroyed(): Boolean {
        val activity = activityReference.get()
        return activity == null || activity.isDestroyed()
    }
}
