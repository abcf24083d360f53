/*
 * Plays back a GPS trace on the map: setGpsList moves the camera to the first point, then a linear
 * ValueAnimator walks the point indices while drawUpTo extends the drawn route and a 500 ms
 * handler loop pans the overlay toward the newest drawn point. The camera callback, the animator
 * listeners and the loop all share the fields stopped, index and lastPoint, and stop or
 * finishPlayback set them so that late callbacks do nothing. The listener hears onPlaybackStart
 * when a non-empty list arrives, a progress call for each drawn batch, and a state change when
 * playback ends, fails or is stopped.
 */
package cn.callalin.android.voyager.lib.business.route.share.trace.presenter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Handler
import android.view.animation.LinearInterpolator
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.business.map.controller.AMapController
import cn.callalin.android.voyager.lib.business.route.share.trace.overlay.RouteTraceOverlay
import cn.callalin.android.voyager.lib.framework.model.VygLatLng
import cn.callalin.android.voyager.lib.framework.route.toMapLatLng
import cn.callalin.android.voyager.lib.framework.route.toWgsVygLatLng
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import kotlin.math.min

/**
 * 轨迹播放器。
 */
class RouteTracePlayer(mapController: AMapController, private val listener: PlaybackListener) {

    /**
     * onPlaybackStateChanged gets true only when the animator ends uncancelled while cameraReady
     * is still true; a cancel, a failed camera move or a stop before drawing report false.
     */
    interface PlaybackListener {
        fun onPlaybackStart()
        fun onPlaybackStateChanged(playing: Boolean)
        fun onPlaybackProgress(i: Int)
    }

    private var gpsList: List<VygLatLng>? = null
    /** 已经绘制的下标 */
    private var index = 0
    /**
     * Set by finishPlayback, stop and both animator end paths, and checked by the camera callbacks
     * and beginPlayback, so work queued before a stop ends quietly.
     */
    private var stopped = false

    /**
     * Map position of the newest drawn point; null before playback and after finishPlayback, and
     * beginPlayback seeds it from the first point.
     */
    private var lastPoint: LatLng? = null

    private val pauseDelayMs = 500L
    private val startDelayMs = 300L
    private val endDelayMs = 300L
    /**
     * 7800 − 300 − 300 leaves 7200 ms for the animator to walk from the first index to the last.
     */
    private val animationDurationMs = 7800L - startDelayMs - endDelayMs
    /**
     * Set at construction, so the first animator update can draw at once; after that it limits
     * drawing to one batch per 30 ms.
     */
    private var lastUpdateTime = System.currentTimeMillis()
    private var animator: ValueAnimator? = null
    /**
     * Handler() binds to the looper of the constructing thread, so the player must be built on a
     * thread that has one.
     */
    private val handler = Handler()
    private val playbackLoop = Runnable { beginPlayback() }

    private val traceLayer = RouteTraceOverlay(mapController, handler)
    private val aMap = mapController.aMap

    /**
     * Cleared by onAnimationCancel; because a cancelled animator also fires onAnimationEnd, that
     * end then reports false instead of a normal finish.
     */
    private var cameraReady = true

    fun setGpsList(gpsList: List<VygLatLng>?) {
        // Reset so a new list can finish normally after an earlier run was cancelled.
        cameraReady = true
        this.gpsList = gpsList
        prepareAndStart()
    }

    private fun prepareAndStart() {
        if (!CollectionUtils.isEmpty(gpsList)) {
            listener.onPlaybackStart()
            animateCameraToStart()
        }
    }

    private fun animateCameraToStart() {
        stopped = false
        traceLayer.showStartInfo()
        val point = gpsList!![0].toWgsVygLatLng().toLatLng()
        traceLayer.addStartMarker(point)
        val startLatLng = gpsList!![0].toWgsVygLatLng().toLatLng()
        // Truncates the current zoom and adds 0.9, e.g. 13.6 becomes 13.9 and 14.2 becomes 14.9.
        val zoom = aMap.cameraPosition.zoom.toInt() + 0.9f
        val cameraPosition = CameraPosition.builder()
            .target(startLatLng)
            .zoom(zoom)
            .tilt(60f)
            .bearing(30f)
            .build()
        val cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition)
        aMap.animateCamera(cameraUpdate, 1000L, object : AMap.CancelableCallback {
            override fun onFinish() {
                // A stop during the 1000 ms camera move has set stopped, so the finished move
                // starts neither the pan loop nor the animator.
                if (!stopped) {
                    beginPlayback()
                    startAnimation()
                }
            }

            // A cancelled camera move ends playback as failed, unless stop already reported it.
            override fun onCancel() {
                if (!stopped) {
                    finishPlayback(false)
                }
            }
        })
    }

    private fun beginPlayback() {
        if (stopped) {
            return
        }

        if (lastPoint == null) {
            lastPoint = gpsList!!.first().toLatLng().toMapLatLng()
        }
        if (lastPoint != null) {
            traceLayer.animateToPosition(lastPoint!!, pauseDelayMs)
        }
        // Re-posts itself, so while not stopped the overlay pans to lastPoint every 500 ms;
        // finishPlayback and stop remove the pending post.
        handler.postDelayed(playbackLoop, pauseDelayMs)
    }

    private fun startAnimation() {
        if (CollectionUtils.isEmpty(gpsList)) {
            return
        }
        // One animated value per point index; with a single point the range is 0..0, nothing is
        // drawn and onAnimationEnd finishes at once.
        animator = ValueAnimator.ofInt(0, gpsList!!.size - 1)
        animator!!.duration = animationDurationMs
        animator!!.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val animatedValue = animation.animatedValue as Int
                val min = min(animatedValue, gpsList!!.size - 1)
                val currentTimeMillis = System.currentTimeMillis()
                // Only forward progress draws; updates within 30 ms of the last draw are skipped
                // and their points join the next batch, but the last index is always drawn so the
                // route completes.
                if (min > index) {
                    // 1. 时间问题 || 2. 到达终点
                    if (currentTimeMillis - lastUpdateTime > 30 || min == gpsList!!.size - 1) {
                        drawUpTo(min)
                        index = min
                        lastUpdateTime = currentTimeMillis
                    }
                }
            }
        })
        animator!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                stopped = false
            }

            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                stopped = true
                index = 0
                finishPlayback(cameraReady)
            }

            override fun onAnimationCancel(animation: Animator?) {
                super.onAnimationCancel(animation)
                stopped = true
                index = 0
                cameraReady = false
            }
        })
        animator!!.interpolator = LinearInterpolator()
        animator!!.start()
    }


    /**
     * 绘制轨迹到[upTo]
     */
    private fun drawUpTo(upTo: Int) {
        // Starts at the last drawn index so each batch joins the previous one, e.g. index 3 and
        // upTo 7 give points 3 to 7.
        val subList = gpsList!!.subList(index, upTo + 1)
        val realLatLng = subList.last().toLatLng()
        lastPoint = realLatLng.toMapLatLng()
        traceLayer.drawGradientRoute(subList)
        listener.onPlaybackProgress(upTo)
    }

    /**
     * 播放完毕/出错。
     *
     * @param startCaptureNow 是否正常播放完成。
     */
    private fun finishPlayback(startCaptureNow: Boolean) {
        handler.removeCallbacks(playbackLoop)
        stopped = true
        // Cleared so the next run's pan loop seeds itself from the first point again.
        lastPoint = null
        traceLayer.removeMarkers()
        listener.onPlaybackStateChanged(startCaptureNow)
    }

    /**
     * 停止播放。
     */
    fun stop() {
        // Returns once stopped, so a repeated stop or a stop after the finish never reports a
        // second time.
        if (stopped) {
            return
        }
        stopped = true
        traceLayer.hide()
        // While the animator runs, its cancel reaches finishPlayback(false) through
        // onAnimationEnd, which does the reporting.
        if (animator?.isRunning != true) {
            listener.onPlaybackStateChanged(false)
        }
        if (animator != null) {
            if (animator!!.isRunning) {
                // cancel fires onAnimationCancel, which clears cameraReady, and then
                // onAnimationEnd, which calls finishPlayback(false).
                animator?.cancel()
            }
        }
        handler.removeCallbacks(playbackLoop)
    }

    /**
     * 隐藏轨迹。
     */
    fun resetTrace() {
        // Hides the overlay without changing playback state or calling the listener.
        traceLayer.hide()
    }
}
