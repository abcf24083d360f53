/*
 * Plays an animated route-trace video on an AMap map, with music and an optional screen recording.
 * The flow starts when loadData begins a spinner and hands the altitude marker to the presenter,
 * and startTrace then draws the route and caches tiles. startDelayedPlay switches the layer and
 * arms the play button, and startPlayback runs a camera intro followed by a ValueAnimator over the
 * GPS indices. That animator pauses once at an altitude point and ends by redrawing the full route
 * and mixing music into the recording. The handler, the isPlaying flag and the playedIndex cursor
 * are shared by the animation, the periodic camera-follow loop and the stop/release path.
 */
package cn.callalin.android.voyager.lib.business.route.share.trace

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.LinearInterpolator

import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.util.ToastUtils
import cn.callalin.android.voyager.lib.base.fragment.MapBaseFragment
import cn.callalin.android.voyager.lib.business.map.listener.MapLayerType
import cn.callalin.android.voyager.lib.business.route.share.RouteShareMedia
import cn.callalin.android.voyager.lib.business.route.share.ScreenRecorder
import cn.callalin.android.voyager.lib.business.route.share.trace.overlay.AltitudeMarker
import cn.callalin.android.voyager.lib.business.route.share.trace.overlay.RouteTraceOverlay
import cn.callalin.android.voyager.lib.business.route.share.trace.presenter.RouteTracePresenter
import cn.callalin.android.voyager.lib.business.route.share.trace.ui.RouteBaseInfoBinder
import cn.callalin.android.voyager.lib.business.route.share.trace.ui.RouteTracePanel
import cn.callalin.android.voyager.lib.framework.audio.player.AudioPlayer
import cn.callalin.android.voyager.lib.framework.model.VygGpsDetail
import cn.callalin.android.voyager.lib.framework.model.VygLatLng

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng

import kotlinx.android.synthetic.main.vyg__route_trace_share_fragment.*

/**
 * 路迹分享页
 */
open class RouteTraceShareFragment : MapBaseFragment(), View.OnClickListener {


    companion object {

    }


    protected lateinit var presenter: RouteTracePresenter
    protected lateinit var infoUI: RouteBaseInfoBinder
    protected lateinit var dynamicUI: RouteTracePanel
    private lateinit var overlay: RouteTraceOverlay
    private lateinit var altMarker: AltitudeMarker
    // Recorder supplied from outside through setShareTask; after a full playback, music is mixed
    // into it only when it reports an output file, and releaseResources cancels its recording.
    private var shareTask: ScreenRecorder? = null

    fun setShareTask(shareTask: ScreenRecorder?) {
        this.shareTask = shareTask
    }

    fun getShareTask(): ScreenRecorder? = shareTask

    fun getHandler(): Handler = handler

    fun isShowMoment(): Boolean = showMoment

    private val handler = Handler()
    private var lastLatLng: LatLng? = null

    // Time of the last drawn segment, used to draw at most one segment per 30 ms during playback.
    private var lastUpdateTime = System.currentTimeMillis()

    /** 本次播放是否还允许在海拔点停留 */
    private var allowUpdate = true
    /** 是否因海拔点停留而暂停 */
    private var pausedAtAltitude = true

    //标识是否正在播放
    private var isPlaying = false

    // Read from the key_show_moment argument in loadData and only exposed through isShowMoment.
    private var showMoment = false

    private var audioManager: AudioManager? = null
    private var audioPlayer: AudioPlayer? = null
    private var musicName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initArguments()
        presenter = RouteTracePresenter(this)
    }

    private fun initArguments() {
        // The music falls back to a random trace track when the argument is missing or empty, and
        // it is loaded from the app assets.
        musicName = arguments?.getString("key_music_name", "") ?: ""
        if (StringUtils.isEmpty(musicName)) {
            musicName = RouteShareMedia.randomTracePath()
        }
        audioPlayer = AudioPlayer("/android_asset/$musicName", null)
    }

    override fun onPause() {
        // Stopping here halts audio, recording and animations whenever the fragment leaves the
        // foreground; stopTrace does nothing if nothing is playing.
        stopTrace()
        super.onPause()
    }

    // Clears the handler before cancelling the animator, so the camera-follow loop and any pending
    // altitude resume can no longer fire. Android calls onAnimationCancel before onAnimationEnd on
    // cancel, so the pausedAtAltitude flag set there stops onAnimationEnd from starting
    // showFullRoute.
    protected fun releaseResources() {
        hideProgress()
        shareTask?.cancelRecording()
        audioPlayer?.stop()
        audioManager?.abandonAudioFocus(null)
        resetState()

        altMarker.resetIcon()
        handler.removeCallbacksAndMessages(null)
        animator?.cancel()
        onPlayingChanged(false)
    }

    override fun initView(contentView: View) {
        super.initView(contentView)
        // 关闭图层按钮
        hideLayerLayout()

        // 隐藏地图文字
        mapController.aMap.showMapText(false)

        // 显示加载中图层
        mapController.onLayerChanged(MapLayerType.DEFAULT_LOADING)

        // The camera listener is cleared and gestures are disabled so that only the scripted
        // camera moves change the view during recording.
        aMap.setOnCameraChangeListener(null)
        // 禁止各种手势
        aMap.uiSettings.setAllGesturesEnabled(false)

        infoUI = RouteBaseInfoBinder(baseInfoLayout)
        dynamicUI = RouteTracePanel(dynamicLayout)

        // The overlay shares the fragment handler, so the removeCallbacksAndMessages call in
        // releaseResources also drops anything it posts there.
        overlay = RouteTraceOverlay(mapController, handler)
        altMarker = AltitudeMarker(context!!, aMap)

        backIv.setOnClickListener(this)
        bgMark.setOnClickListener(this)

        audioManager = activity!!.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    }

    override fun loadData() {
        if (arguments != null) {
            startProgressSpin()
            // The spinner keeps running until hideProgress is called, which happens either in
            // startTrace on failure or after the delay in startDelayedPlay.
            val localId = arguments!!.getLong("key_route_local_id")
            val rid = arguments!!.getLong("key_route_rid")
            showMoment = arguments!!.getBoolean("key_show_moment")

            presenter.showAltitudeMarker(localId, rid, altMarker)
        }
    }

    @SuppressLint("NewApi")
    override fun onClick(v: View) {
        when (v) {
            backIv -> finishActivity()
            bgMark -> {
            }
        }
    }

    private fun startProgressSpin() {
        ObjectAnimator.ofFloat(progressIv, "rotation", 0f, 360f).apply {
            repeatCount = ValueAnimator.INFINITE
            duration = 500
        }.let {
            it.start()
            // The animator is stored in a view tag so that hideProgress can find and cancel it
            // later.
            progressIv.setTag(R.id.vyg__view_holder_id, it)
        }
    }

    open fun hideProgress() {
        if (isDestroyedOrDetached()) return
        // Returning early when the spinner is already hidden lets hideProgress be called more than
        // once.
        if (progressIv.visibility != View.VISIBLE) return
        // 取消已有动画
        (progressIv.getTag(R.id.vyg__view_holder_id) as? ObjectAnimator)?.let {
            if (it.isRunning) it.cancel()
        }
        progressIv.setTag(R.id.vyg__view_holder_id, null)
        progressIv.visibility = View.GONE
    }

    /**
     * 绘制整条路线
     */
    fun startTrace() {
        // A missing route or an empty GPS list ends loading with a toast, and neither playback
        // setup nor tile caching runs.
        if (presenter.route == null || CollectionUtils.isEmpty(presenter.gpsDetails)) {
            hideProgress()
            ToastUtils.showToast("路线获取失败")
            return
        }
        onTraceStart()
        altMarker.addMarker()
        overlay.drawRoute(presenter.gpsDetails, presenter.addressPair)
        // 缓存瓦片
        val topLeft = aMap.projection.fromScreenLocation(Point(mapView.left, mapView.top))
        val bottomRight = aMap.projection.fromScreenLocation(Point(mapView.right, mapView.bottom))
        presenter.cacheMapTiles(VygLatLng(topLeft.latitude, topLeft.longitude),
                VygLatLng(bottomRight.latitude, bottomRight.longitude),
                aMap.cameraPosition.zoom.toInt())
    }

    open fun onTraceStart() {

    }

    open fun onTraceEnd() {

    }

    open fun onTraceReset() {

    }

    open fun onPlayFinished() {

    }

    open fun onSegmentChanged(playedIndex: Int, playedList: List<VygGpsDetail>) {

    }

    open fun onPlaybackStopped() {

    }

    override fun applyCachedLayer() {
        // no-op
    }

    /**
     * 切换图层，延迟后进入可播放状态
     */
    fun startDelayedPlay() {
        // The playback layer is shown first, and the 2000 ms delay before enabling the play button
        // gives it time to load.
        mapController.onLayerChanged(MapLayerType.GOOGLE_EARTH)
        // 2s 后再进入可播放状态
        handler.postDelayed({
            if (isDestroyedOrDetached()) return@postDelayed
            // 关闭加载中的动画
            hideProgress()
            // 初始化播放按钮
            playIv.setOnClickListener(this)
            onPlayReady()
        }, 2000)
    }

    open fun onPlayingChanged(isPlaying: Boolean) {

    }

    open fun onPlayReady() {

    }

    /** 开始播放 */
    protected fun startPlayback() {
        // pausedAtAltitude starts true and allowUpdate is consumed by a stop, so both must be reset
        // before each playback.
        allowUpdate = true
        pausedAtAltitude = false
        onPlayingChanged(true)
        onTraceReset()
        onPlayFinished()
        // 1. 做头部动效
        playCameraIntro()
    }

    // isPlaying is set before the camera moves because drawInitialRoute and startRouteAnimation
    // both return early unless it is true.
    private fun playCameraIntro() {
        isPlaying = true

        // 1. 播放音乐
        val audioFocus = audioManager?.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        // Music starts only when transient focus is granted; with no AudioManager the result is
        // null and playback runs silently.
        if (audioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioPlayer?.start()
        }
        // 1.绘制标题动效
        overlay.showStartInfo()
        // 2.移动到起点倾斜视角
        val startPoint = presenter.firstGpsDetail
        // The zoom is the current zoom truncated plus 0.9, so 12.6 becomes 12.9, with a 60° tilt
        // and 30° bearing centred on the first GPS point.
        val camera = CameraPosition.builder()
                .target(LatLng(startPoint.lat, startPoint.lng))
                .zoom(aMap.cameraPosition.zoom.toInt() + 0.9f)
                .tilt(60f)
                .bearing(30f)
                .build()
        // Playback only continues from onFinish; if the one-second camera move is cancelled,
        // neither the follow loop nor the route animation starts.
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(camera), 1000, object : AMap.CancelableCallback {
            override fun onFinish() {
                // 3.绘制初始动效
                drawInitialRoute()
                // 4. 开始绘制动画
                startRouteAnimation()
            }

            override fun onCancel() {
                // no-op
            }
        })
    }

    /** 绘制某一段 */
    private fun drawSegment(playedIndex: Int) {
        // The segment runs from the previous cursor to the new index inclusive, so consecutive
        // segments share an end point: with a cursor of 10 and an index of 13, elements 10 to 13
        // are drawn. The caller updates the cursor afterwards.
        val playedList = presenter.gpsDetails.subList(this.playedIndex, playedIndex + 1)
        lastLatLng = playedList.first().toLatLng()
        overlay.drawPolyline(playedList)
        onSegmentChanged(playedIndex, playedList)
    }

    /** 播放过程中定时将地图移动到最新位置 */
    private fun drawInitialRoute() {
        if (!isPlaying) return
        // Before the first segment is drawn, the camera follows the last GPS point. After that it
        // follows the start of the newest segment, which drawSegment stores in lastLatLng.
        if (lastLatLng == null) {
            lastLatLng = presenter.gpsDetails.last().toLatLng()
        }
        lastLatLng?.let {
            overlay.animateToPosition(it, presenter.mapAnimationMs)
        }
        // This re-posts itself every mapAnimationMs and stops when isPlaying turns false or the
        // handler is cleared.
        handler.postDelayed({ drawInitialRoute() }, presenter.mapAnimationMs)
    }

    @SuppressLint("NewApi")
    private fun showFullRoute() {
        overlay.redrawRoute(presenter.gpsDetails, presenter.addressPair, true, object : AMap.CancelableCallback {
            override fun onCancel() {

            }

            override fun onFinish() {
                // After the full-route redraw finishes, state is reset at once, while audio
                // release and video mixing wait for tiltDurationMs.
                overlay.hideEndInfo()
                resetState()
                // 延迟执行播放完成操作
                handler.postDelayed({
                    if (isDestroyedOrDetached()) return@postDelayed
                    // 释放播放资源
                    audioPlayer?.stop()
                    audioManager?.abandonAudioFocus(null)
                    // 创建播放完成视频
                    if (shareTask?.hasOutputFile() == true) {
                        // onPlayingChanged(false) is not called on this branch; it is called only
                        // when there is no output file.
                        showLoadingDialogWithText("正在合成视频")
                        shareTask?.mixMusic(musicName)
                    } else {
                        // No Output
                        onPlayingChanged(false)
                    }
                }, presenter.tiltDurationMs)
            }
        })
    }

    private var animator: ValueAnimator? = null
    private var playedIndex = 0
    private fun startRouteAnimation() {
        if (!isPlaying) return
        presenter.route ?: return
        if (CollectionUtils.isEmpty(presenter.gpsDetails)) return

        // The animated value is a GPS index from 0 to the last index, advanced linearly over the
        // duration.
        animator = ValueAnimator.ofInt(0, presenter.gpsDetails.size - 1).apply {
            // When an altitude stop will happen, its shareDelayMs pause is taken out of the
            // duration so that the total time stays at totalDurationMs. For example, 20000 ms with
            // a 3000 ms stop gives a 17000 ms animation.
            duration = if (altMarker.hasPoint()) {
                presenter.totalDurationMs - presenter.shareDelayMs
            } else {
                presenter.totalDurationMs
            }
            addUpdateListener {
                val now = it.animatedValue as Int
                val timestamp = System.currentTimeMillis()
                // allowUpdate limits a playback to one altitude stop. pausedAtAltitude tells
                // onAnimationEnd that the delayed resume below will handle the end.
                if (altMarker.isAtAltitude(now) && allowUpdate) {
                    allowUpdate = false
                    pausedAtAltitude = true
                    // 停留在此处，做图标闪烁动画
                    animator!!.pause()
                    altMarker.animateMarker()
                    // 停留一段时间
                    handler.postDelayed({
                        if (isDestroyedOrDetached()) return@postDelayed
                        // 重置地标状态
                        altMarker.resetIcon()
                        // When the animator has already finished by the time of resuming,
                        // onAnimationEnd skipped its work because pausedAtAltitude was still true.
                        // The full-route step is therefore run here instead.
                        animator!!.resume()
                        pausedAtAltitude = false
                        // 此时可能已结束
                        if (animator != null && !animator!!.isRunning) {
                            // 恢复
                            isPlaying = false
                            playedIndex = 0
                            // 播放整体路线
                            showFullRoute()
                        }
                    }, presenter.shareDelayMs)
                }
                // A segment is drawn only when the index has moved past the cursor and either more
                // than 30 ms have passed or the final index is reached. The last point is
                // therefore never dropped by the throttle.
                if (now > playedIndex && ((timestamp - lastUpdateTime) > 30 || now == presenter.gpsDetails.size - 1)) {
                    drawSegment(now)
                    playedIndex = now
                    lastUpdateTime = timestamp
                }
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    super.onAnimationStart(animation)
                    isPlaying = true
                }

                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    // While an altitude stop is pending, the delayed resume handler does this end
                    // work instead.
                    if (!pausedAtAltitude) {
                        isPlaying = false
                        playedIndex = 0
                        // 播放整体路线
                        showFullRoute()
                    }
                }

                override fun onAnimationCancel(animation: Animator?) {
                    super.onAnimationCancel(animation)
                    // Setting pausedAtAltitude here makes the onAnimationEnd that follows a cancel
                    // skip the full-route playback.
                    pausedAtAltitude = true
                    isPlaying = false
                    playedIndex = 0
                }
            })
            interpolator = LinearInterpolator()
        }
        animator!!.start()
    }

    private fun resetState() {
        // The onPlaybackStopped and onTraceEnd hooks run before the flags are cleared. lastLatLng
        // is cleared so the next follow loop starts again from the last GPS point.
        onPlaybackStopped()
        onTraceEnd()
        isPlaying = false
        lastLatLng = null
    }

    fun stopTrace() {
        // Calls made while idle, such as the one from onPause, do nothing.
        if (!isPlaying) return
        releaseResources()
        aMap?.stopAnimation() // 先停止地图上任何运行中的动画
        // After playback is stopped, the route is redrawn in full with the third argument false
        // and no completion callback, so no mixing or completion step follows.
        overlay.redrawRoute(presenter.gpsDetails, presenter.addressPair, false)
    }

    override fun getContentLayoutId(): Int = R.layout.vyg__route_trace_share_fragment

    override fun getStatName(): String = "路线视频分享页"

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
