/*
 * Builds and plays a 16:9 story video from the user's synced route photos. A background task
 * gathers picture URLs from route points, asks the server for a template sized to that count,
 * downloads the template resources and gives each material segment a local image file, then hands
 * the result to applyTemplate. startPlayback parses the template into TimelineData and a preview
 * NvsTimeline bound to the live window, or shows a network or error state whose retry reloads
 * everything. Clicks toggle playback, export the video through exportVideo to save or publish it,
 * or open material selection, whose TemplateEvent comes back to onEventMainThread and restarts
 * playback. The shared streaming engine's callbacks are installed in setupPlayer on start and
 * resume and are cleared in onPause.
 */
package cn.callalin.android.voyager.lib.business.ucenter.story

import android.os.Handler
import android.support.v7.widget.CardView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.DeviceUtils
import cn.callalin.android.core.utils.FileUtils2
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.BaseLayoutFragment
import cn.callalin.android.voyager.lib.business.album.model.RichVideo
import cn.callalin.android.voyager.lib.business.album.viewmodel.RichVideoViewModel
import cn.callalin.android.voyager.lib.business.moment.publish.PublishMomentFragment
import cn.callalin.android.voyager.lib.business.route.RouteMediaHelper
import cn.callalin.android.voyager.lib.business.sync.route.RouteSyncManager
import cn.callalin.android.voyager.lib.business.ucenter.profile.clip.PhotoHelper
import cn.callalin.android.voyager.lib.business.video.base.NvsStreamingHelper
import cn.callalin.android.voyager.lib.business.video.base.timeline.TimelineData
import cn.callalin.android.voyager.lib.business.video.base.utils.TemplateTimelineParser
import cn.callalin.android.voyager.lib.business.video.base.utils.TimelineUtils
import cn.callalin.android.voyager.lib.business.video.material.MediaDataItem
import cn.callalin.android.voyager.lib.business.video.template.TemplateResourceDownloader
import cn.callalin.android.voyager.lib.business.video.template.list.TemplateData
import cn.callalin.android.voyager.lib.framework.event.TemplateEvent
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.route.PageNavigator
import cn.callalin.android.voyager.lib.framework.route.VoyagerDirs
import cn.callalin.android.voyager.lib.framework.route.clearCallbacks
import cn.callalin.android.voyager.lib.framework.task.core.FileDownloader
import cn.callalin.android.voyager.lib.framework.task.core.StringPair
import cn.callalin.android.voyager.lib.util.DateUtils
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.StatusBarHelper
import cn.callalin.android.voyager.lib.util.ToastUtils
import cn.callalin.android.voyager.lib.util.UriUtils
import com.meicam.sdk.NvsLiveWindow
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import de.greenrobot.event.EventBus
import java.io.File
import android.widget.FrameLayout.LayoutParams
import kotlin.math.min
import kotlin.math.roundToLong

class UserStoryFragment : BaseLayoutFragment(), View.OnClickListener {

    companion object {
        /**
         * Caps how many picture URLs are kept, which is also the largest count sent to the
         * template request.
         */
        private const val MAX_IMAGES = 100
        /**
         * These three asset images fill the template when no route picture is found, so playback
         * still has material.
         */
        private const val IMAGE_DEFAULT1 = "assets:/video/video_default1.png"
        private const val IMAGE_DEFAULT2 = "assets:/video/video_default2.png"
        private const val IMAGE_DEFAULT3 = "assets:/video/video_default3.png"
    }

    /**
     * Server result of the last load; null before loading or after a failure. startPlayback,
     * exportVideo (for templateId) and change-picture all read it.
     */
    private var templateData: TemplateData? = null
    /**
     * Parsed from templateData in startPlayback; exportVideo builds its own timeline from it, so
     * the preview timeline is never compiled.
     */
    private var timelineData: TimelineData? = null
    /**
     * The preview timeline connected to the live window; startPlayback removes the old one from
     * the engine before replacing it.
     */
    private var timeline: NvsTimeline? = null
    /**
     * Back button laid over the content; its icon is white while video shows and dark while
     * loading or in an error state.
     */
    private var coverView: ImageView? = null

    /**
     * Posts the play-icon auto-hide and the replay after end of file; onPause drops everything
     * pending on it.
     */
    private val handler = Handler()
    /**
     * Engine from NvsStreamingHelper, used for preview; exportVideo fetches the engine again from
     * the same helper for compiling.
     */
    private val streamingContext = NvsStreamingHelper.getStreamingContext()

    override fun getContentLayoutId(): Int = R.layout.vyg__user_story_fragment

    /**
     * setupViews runs first so coverView exists before loading starts; the EventBus registration
     * for TemplateEvent is undone in onDestroy.
     */
    override fun initView(view: View?) {
        setupViews()
        setupPlayer()
        EventBus.getDefault().register(this)
    }

    private fun setupViews() {
        // Example: a 1080 px screen at density 3 gives 1080 - 60*2 = 960 px wide and 960*9/16 =
        // 540 px high, using integer division.
        val cardWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(20f) * 2
        val cardHeight = cardWidth * 9 / 16
        val cardView = requireView().findViewById<CardView>(R.id.videoCardView)
        cardView.layoutParams.width = cardWidth
        cardView.layoutParams.height = cardHeight
        cardView.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.changePicTv).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.playIv).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.saveTv).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.publishTv).setOnClickListener(this)

        // Created in code and added to contentContainer 44 dp tall, with a top margin equal to the
        // status bar height, so it sits just below the status bar.
        coverView = ImageView(context)
        coverView?.setOnClickListener { goBack() }
        coverView?.setPadding(DisplayUtils.dpToPx(20f), 0, 0, 0)
        val params = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(44f)).apply {
            topMargin = DeviceUtils.getStatusBarHeight()
        }
        contentContainer.addView(coverView, params)
    }

    private fun setupPlayer() {
        val liveWindow = requireView().findViewById<NvsLiveWindow>(R.id.liveWindow)
        liveWindow.setFillMode(NvsLiveWindow.FILLMODE_PRESERVEASPECTFIT)
        streamingContext.setStreamingEngineCallback(object : NvsStreamingContext.StreamingEngineCallback {
            override fun onFirstVideoFramePresented(nvsTimeline: NvsTimeline) {
            }

            // The play icon shows pause only while the engine is in playback state; every other
            // state shows the play drawable.
            override fun onStreamingEngineStateChanged(state: Int) {
                if (state == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
                    requireView().findViewById<ImageView>(R.id.playIv).setBackgroundResource(R.drawable.vyg__video_icon_pause)
                } else {
                    requireView().findViewById<ImageView>(R.id.playIv).setBackgroundResource(R.drawable.vyg__feed_icon_video_play)
                }
            }
        })
        streamingContext.setPlaybackCallback2(object : NvsStreamingContext.PlaybackCallback2 {
            override fun onPlaybackTimelinePosition(timeline: NvsTimeline?, stamp: Long) {
                // remaining time in seconds; timeline positions are in microseconds
                val totalTime = (((this@UserStoryFragment.timeline?.duration ?: 0L).toDouble() - stamp) / 1000000).roundToLong()
                val timeTv = requireView().findViewById<TextView>(R.id.timeTv)
                timeTv.text = DateUtils.formatDuration(totalTime, false)
            }
        })
        streamingContext.setPlaybackCallback(object : NvsStreamingContext.PlaybackCallback {
            override fun onPlaybackPreloadingCompletion(nvsTimeline: NvsTimeline?) {
            }

            override fun onPlaybackStopped(nvsTimeline: NvsTimeline?) {
            }

            override fun onPlaybackEOF(nvsTimeline: NvsTimeline?) {
                // rewind and replay from the start
                streamingContext.seekTimeline(this@UserStoryFragment.timeline, 0L, NvsStreamingContext.VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE, 0)
                // After 100 ms a simulated click on the play icon goes through onClick; since the
                // engine is no longer playing, it starts again from the position just set to 0.
                handler.postDelayed({
                    if (!isDestroyedOrDetached()) {
                        view?.findViewById<ImageView>(R.id.playIv)?.callOnClick()
                    }
                }, 100)
            }
        })
    }

    override fun loadContent() {
        loadStoryTemplate()
    }

    /**
     * Also called by both retry handlers; showLoading covers the whole background task.
     */
    private fun loadStoryTemplate() {
        coverView?.setImageResource(R.drawable.vyg__icon_back)
        showLoading()
        CallalinConfig.executeTask {
            var imageList: MutableList<String> = mutableListOf()
            val routes = RouteSyncManager.getInstance().loadRoutes()
            if (routes != null) {
                // The labelled break leaves both loops, but the size check only runs after all of
                // a point's images are added, so the list can overshoot. Example: 98 collected
                // plus a point with 5 gives 103, and the trim below keeps the first 100.
                loop@ for (synchronizedRoute in routes) {
                    // Routes with a null vygRoute or null points are skipped rather than ending
                    // the scan.
                    val route = synchronizedRoute?.vygRoute ?: continue
                    val points = route.points ?: continue
                    for (point in points) {
                        if (point.style == VygPoint.TYPE_PIC) {
                            point.imageList?.forEach {
                                imageList.add(it.detail)
                            }
                            if (imageList.size > MAX_IMAGES) {
                                break@loop
                            }
                        }
                    }
                }
            }
            if (imageList.size > MAX_IMAGES) {
                imageList = imageList.subList(0, MAX_IMAGES)
            }
            try {
                // The server sees the real count, which may be 0, because the default images are
                // added only after this request.
                val templateData = ImageTemplateRequest().fetchTemplateByImages(imageList.size)
                templateData.templateData?.let { t ->
                    TemplateResourceDownloader.downloadAll(t)
                    if (imageList.size == 0) {
                        imageList.add(IMAGE_DEFAULT1)
                        imageList.add(IMAGE_DEFAULT2)
                        imageList.add(IMAGE_DEFAULT3)
                    }
                    // The outer response's templateId is copied onto the inner template data, and
                    // its aspect is forced to 16:9 to match the card.
                    t.templateId = templateData.templateId
                    t.movieWidthScale = 16
                    t.movieHeightScale = 9
                    // segments beyond the available images reuse the last image
                    t.materialSegment?.forEachIndexed { index, materialSegment ->
                        val imagePath = if (UriUtils.isLocalUrl(imageList[min(index, imageList.lastIndex)])) {
                            imageList[min(index, imageList.lastIndex)]
                        } else {
                            val fileName = RouteMediaHelper.getFileKey(imageList[min(index, imageList.lastIndex)])
                            val cacheFile = File(VoyagerDirs.getTempDir(), "$fileName.jpg")
                            // An existing cache file skips both the copy and the download, so
                            // repeated loads reuse it.
                            if (!cacheFile.exists()) {
                                val downloadPic = RouteMediaHelper.getMediaFile(imageList[min(index, imageList.lastIndex)])
                                if (downloadPic.exists()) {
                                    FileUtils2.copyFile(downloadPic, cacheFile)
                                } else {
                                    FileDownloader(StringPair(imageList[min(index, imageList.lastIndex)], cacheFile.absolutePath)).download()
                                }
                            }
                            cacheFile.absolutePath
                        }
                        // Each segment gets a fresh MediaDataItem carrying only the path.
                        materialSegment.mediaDataItem = MediaDataItem().apply {
                            path = imagePath
                        }
                    }
                }
                // Reached even when the inner templateData is null; startPlayback then shows the
                // error state.
                runIfAlive {
                    applyTemplate(templateData)
                }
            } catch (e: Exception) {
                LogUtils.error("UserStoryFragment", e.toString())
                runIfAlive { applyTemplate(null) }
            }
        }
    }

    private fun applyTemplate(template: TemplateData?) {
        showContentKeepError()
        this.templateData = template
        startPlayback()
    }

    private fun startPlayback() {
        val templateData = this.templateData
        // Playback needs both the outer response and its inner template data; anything else falls
        // to the error branch.
        if (templateData != null && templateData.templateData != null) {
            coverView?.setImageResource(R.drawable.vyg__icon_back_white)
            StatusBarHelper.setStatusBarDarkText(activity, false)
            val data = TemplateTimelineParser.parseTimeline(templateData.templateData!!)
            this.timelineData = data
            // Removing the old timeline first means repeated calls from retry or TemplateEvent
            // leave only one preview timeline in the engine.
            this.timeline?.let { streamingContext.removeTimeline(it) }
            this.timeline = TimelineUtils.createTimeline(data, true)
            streamingContext.connectTimelineWithLiveWindow(timeline, view?.findViewById<NvsLiveWindow>(R.id.liveWindow))
            // Playback starts 100 ms later, from 0 to the full duration, and only if the fragment
            // is still alive.
            runIfAliveDelayed({
                streamingContext.playbackTimeline(timeline, 0, timeline?.duration ?: 0,
                    NvsStreamingContext.VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE, true, 0)
            }, 100)
        } else {
            coverView?.setImageResource(R.drawable.vyg__icon_back)
            StatusBarHelper.setStatusBarWhite(activity)
            // The connection check only chooses which error view shows; both retry paths reload
            // the template.
            if (NetworkUtils.isNetworkConnected()) {
                showNetworkError()
            } else {
                showNoNetwork()
            }
        }
    }

    /**
     * Compiles a separate timeline with the default sticker added into an mp4 named by the current
     * milliseconds. editPublish true opens the publish page with the file; false only confirms the
     * save.
     */
    private fun exportVideo(editPublish: Boolean) {
        showLoadingDialogWithText("视频处理中")
        val timeline = TimelineUtils.createTimeline(timelineData, true)
        // A null timeline ends the export at once, with the dialog dismissed and a failure toast.
        if (timeline == null) {
            ToastUtils.showToast("生成视频失败")
            dismissLoadingDialog()
            return
        }
        // Whole seconds by integer division: 15,500,000 µs gives 15.
        val duration = timeline.duration / 1000000
        TimelineUtils.addDefaultSticker(timeline)
        val context = NvsStreamingHelper.getStreamingContext()
        val file = File(VoyagerDirs.getPublicMarsRouteDir(), "${System.currentTimeMillis()}.mp4")
        // Both finish and failure remove the export timeline from the engine. Finishing alone is
        // not taken as success: the output file must also exist.
        context.setCompileCallback(object : NvsStreamingContext.CompileCallback {
            override fun onCompileFinished(nvsTimeline: NvsTimeline?) {
                context.removeTimeline(timeline)
                dismissLoadingDialog()
                if (file.exists()) {
                    // The media scan and the publish or save steps run only while the fragment is
                    // attached; templateId falls back to 0 when no template is held.
                    if (!isDestroyedOrDetached()) {
                        PhotoHelper.scanMediaFile(file)
                        if (editPublish) {
                            val richVideo = RichVideo().apply {
                                url = file.absolutePath
                                this.duration = duration
                                templateId = this@UserStoryFragment.templateData?.templateId ?: 0
                            }
                            PublishMomentFragment.launchVideoPublish(RichVideoViewModel(richVideo))
                        } else {
                            ToastUtils.showToast("视频已保存至相册")
                        }
                    }
                } else {
                    ToastUtils.showToast("生成视频失败")
                }
            }

            override fun onCompileFailed(nvsTimeline: NvsTimeline?) {
                context.removeTimeline(timeline)
                if (!isDestroyedOrDetached()) {
                    dismissLoadingDialog()
                    ToastUtils.showToast("生成视频失败")
                }
            }

            override fun onCompileProgress(nvsTimeline: NvsTimeline?, progress: Int) {
            }
        })
        // Portrait output (height greater than width) compiles at a custom height of 1280, any
        // other shape at 720.
        if (timeline.videoRes.imageHeight > timeline.videoRes.imageWidth) {
            context.setCustomCompileVideoHeight(1280)
        } else {
            context.setCustomCompileVideoHeight(720)
        }
        // A false return means compiling did not start, so cleanup happens here instead of in the
        // callback.
        if (!context.compileTimeline(timeline, 0, timeline.duration, file.absolutePath,
                256,
                1,
                0)) {
            context.removeTimeline(timeline)
            dismissLoadingDialog()
            ToastUtils.showToast("生成视频失败")
        }
    }

    override fun onClick(v: View?) {
        // Each branch compares the clicked view with a fresh findViewById lookup of its id.
        when (v) {
            // A tap on the card shows the play icon. During playback, any earlier pending post is
            // dropped, including a queued replay, and the icon is hidden again 3 s after the
            // latest tap.
            requireView().findViewById<CardView>(R.id.videoCardView) -> {
                requireView().findViewById<ImageView>(R.id.playIv).visibility = View.VISIBLE
                if (streamingContext.streamingEngineState == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
                    // hide the play button again after a while during playback
                    handler.removeCallbacksAndMessages(null)
                    handler.postDelayed({
                        if (!isDestroyedOrDetached()) {
                            requireView().findViewById<ImageView>(R.id.playIv).visibility = View.GONE
                        }
                    }, 3000)
                }
            }
            requireView().findViewById<ImageView>(R.id.playIv) -> {
                // Stopping shows the icon and lets the screen turn off. Resuming plays from the
                // current position to the end, keeps the screen on and hides the icon.
                if (streamingContext.streamingEngineState == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
                    requireView().findViewById<NvsLiveWindow>(R.id.liveWindow).keepScreenOn = false
                    requireView().findViewById<ImageView>(R.id.playIv).visibility = View.VISIBLE
                    handler.removeCallbacksAndMessages(null)
                    streamingContext.stop()
                } else {
                    requireView().findViewById<NvsLiveWindow>(R.id.liveWindow).keepScreenOn = true
                    requireView().findViewById<ImageView>(R.id.playIv).visibility = View.GONE
                    val currentPosition = streamingContext.getTimelineCurrentPosition(timeline)
                    streamingContext.playbackTimeline(timeline, currentPosition, timeline?.duration
                        ?: 0, NvsStreamingContext.VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE, true, 0)
                }
            }
            requireView().findViewById<TextView>(R.id.saveTv) -> {
                exportVideo(false)
            }
            requireView().findViewById<TextView>(R.id.publishTv) -> {
                exportVideo(true)
            }
            requireView().findViewById<TextView>(R.id.changePicTv) -> {
                // The selection passes the current template; the chosen material comes back as a
                // TemplateEvent.
                PageNavigator.openMaterialSelect(templateData, null, false)
            }
        }
    }

    /**
     * Both retry handlers rerun the full load: image scan, request and resource download.
     */
    override fun onNetworkRetry() {
        super.onNetworkRetry()
        loadStoryTemplate()
    }

    override fun onErrorRetry() {
        super.onErrorRetry()
        loadStoryTemplate()
    }

    override fun onPause() {
        super.onPause()
        // Playback stops, engine callbacks are cleared and pending posts dropped while paused.
        // A running export keeps going; clearCallbacks leaves its compile callback in place.
        // onResume installs the callbacks again through setupPlayer.
        if (streamingContext.streamingEngineState != NvsStreamingContext.STREAMING_ENGINE_STATE_COMPILE) {
            streamingContext.stop()
        }
        // The play icon is left visible so the paused screen offers a way to resume.
        requireView().findViewById<ImageView>(R.id.playIv).visibility = View.VISIBLE
        streamingContext.clearCallbacks()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        // Callbacks cleared in onPause come back here, but playback does not restart by itself.
        setupPlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The EventBus onEventMainThread naming delivers this on the main thread. Only the inner
     * template is replaced, so the outer templateId is kept. With no loaded templateData nothing
     * is replaced and startPlayback shows the error state.
     */
    fun onEventMainThread(event: TemplateEvent) {
        templateData?.templateData = event.template
        view?.findViewById<ImageView>(R.id.playIv)?.visibility = View.GONE
        startPlayback()
    }

}
