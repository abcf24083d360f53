/*
 * A custom view that replays a route as a short animation. It draws the trace line a little more
 * each frame, moves a rotated car bitmap along it, and shows each record point once the car
 * reaches it. While this runs it plays music under transient audio focus, then runs a one-second
 * fade and notifies the listener. Call setTrace before startTrace, and initMusic before starting
 * if sound is wanted. tracePath, passedPoints, pendingPointIndex and carMatrix are written by the
 * animator callbacks and read by onDraw on the same view.
 */
package cn.callalin.android.voyager.lib.business.route.share.video

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.media.AudioManager
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.route.share.RouteShareMedia
import cn.callalin.android.voyager.lib.framework.audio.player.AudioPlayer
import cn.callalin.android.voyager.lib.util.DisplayUtils
import kotlin.math.atan

class TraceMiniView : View {

    /**
     * The trace animator spreads every trace index over 9000 ms. For example, 901 points advance
     * about 100 indices per second, though ValueAnimator's default easing makes the middle faster
     * than the ends.
     */
    private val fadeDuration = 1000L
    private val animationDuration = 9000L
    private val windowSize = 8  // 窗口大小，用于计算角度
    private val strokeWidth = DisplayUtils.dpToPx(1f).toFloat()
    private val traceColor = Color.parseColor("#fff0f0f0")
    private val pointColor = Color.parseColor("#ffffffff")
    private val haloColor = Color.parseColor("#40ffffff")

    /**
     * This one paint is shared by the path, the points and the car, so onDraw and drawPoint set
     * its color, style and width again before each use.
     */
    private val paint = Paint()
    private var musicPlayer: AudioPlayer? = null
    private var audioManager: AudioManager? = null
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val tracePath = Path()

    private var animator: ValueAnimator? = null
    private var traceStarted = false

    private val carMatrix = Matrix()
    private var carBitmap: Bitmap? = null
    private var carCenterX = 0f
    private var carCenterY = 0f

    /**
     * Each PointBounceAnimator.index refers to a position in tracePoints, which is how a record
     * point is matched to the car's progress.
     */
    private var tracePoints: List<PixelPoint>? = null
    var screenPointModelList: List<PointBounceAnimator>? = null

    /**
     * This is the next screen point waiting to be reached. It is -1 when there are no screen
     * points.
     */
    private var pendingPointIndex = -1
    /**
     * onDraw draws only these points, so a record point appears only after it is added here.
     */
    private var passedPoints = mutableListOf<PointBounceAnimator>()

    constructor(context: Context) : super(context) {
        initResources()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initResources()
    }

    fun initResources() {
        paint.color = traceColor
        paint.isAntiAlias = true
        paint.isDither = true
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 2f
        paint.textSize = DisplayUtils.dimenToPx(8f).toFloat()
        paint.alpha = 255

        textPaint.color = traceColor
        textPaint.textSize = DisplayUtils.dimenToPx(8f).toFloat()

        // The bitmap is decoded once per view from the current activity's resources. carCenterX
        // and carCenterY are the pivot used later for rotation.
        if (carBitmap == null) {
            val activity = CallalinConfig.getCurrentActivity()
            carBitmap = BitmapFactory.decodeResource(
                activity.resources,
                R.drawable.vyg__video_trout_trace_car_square
            )
            carCenterX = carBitmap!!.width.toFloat() / 2
            carCenterY = carBitmap!!.height.toFloat() / 2
        }
    }

    var musicName = ""

    /**
     * An empty name falls back to RouteShareMedia.randomVideoPath(). The name is resolved under
     * /android_asset/. Without this call, musicPlayer and audioManager stay null and startMusic
     * plays nothing.
     */
    fun initMusic(initMusicName: String = "") {
        this.musicName = initMusicName
        if (StringUtils.isEmpty(musicName)) {
            musicName = RouteShareMedia.randomVideoPath()
        }
        musicPlayer = AudioPlayer("/android_asset/${musicName}", null)
        audioManager = CallalinConfig.getCurrentActivity()
            .getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    }

    // 设置轨迹数据并同时更新界面
    fun setTrace(
        traceDataList: List<PixelPoint>,
        screenPointModelList: List<PointBounceAnimator>?
    ) {
        // resetTrace runs first, so the path is empty before updateTrace rebuilds the whole
        // polyline for the static preview.
        tracePoints = traceDataList
        this.screenPointModelList = screenPointModelList
        resetTrace()
        updateTrace()
    }

    // 仅更新界面轨迹，不播放动画
    private fun updateTrace() {
        // The full trace is drawn at once here, and the car is not shown because traceStarted is
        // false.
        traceStarted = false
        updateCarPosition(0)
        if (CollectionUtils.isNotEmpty(tracePoints)) {
            // 计算轨迹路径用于绘制
            tracePoints!![0].let { tracePath.moveTo(it.x.toFloat(), it.y.toFloat()) }
            tracePoints!!.size.let { size ->
                for (i in 1 until size) {
                    tracePoints!![i].let {
                        tracePath.lineTo(it.x.toFloat(), it.y.toFloat())
                    }
                }
            }
        }

        passedPoints.clear()

        // 强制添加起点与终点，但仅将其视为 passedPoint，不参与动画
        if (screenPointModelList != null && screenPointModelList!!.size >= 1) {
            passedPoints.add(screenPointModelList!!.first())
            screenPointModelList!!.first().isVisible = false
        }
        if (screenPointModelList != null && screenPointModelList!!.size >= 2) {
            passedPoints.add(screenPointModelList!!.last())
            screenPointModelList!!.last().isVisible = false
        }

        // labelOffset holds the text width, which drawPoint uses to place labels on right-half
        // points to the left of the point.
        screenPointModelList?.forEach {
            if (StringUtils.isNotEmpty(it.label)) {
                it.labelOffset = paint.measureText(it.label).toInt()
            }
        }

        invalidate()
    }

    fun resetTrace() {
        traceStarted = false
        tracePath.reset()
        updateCarPosition(0)

        // The search for reached points restarts at the first screen point. It is checked against
        // the animated index in isReached.
        pendingPointIndex = if (CollectionUtils.isNotEmpty(screenPointModelList)) 0 else -1
        screenPointModelList?.forEach {
            it.setFinished(false)
            it.alpha = 255
        }

        passedPoints.clear()
    }

    var recordFlag = false

    fun startTrace(recordFlag: Boolean) {
        // 数据为空时禁止开始轨迹动画
        if (CollectionUtils.isEmpty(tracePoints)) {
            return
        }

        this.recordFlag = recordFlag

        // Listeners are removed before cancel because cancelling a ValueAnimator also calls
        // onAnimationEnd, which would otherwise start a fade for the abandoned run.
        animator?.removeAllListeners()
        animator?.cancel()
        resetTrace()
        traceStarted = true
        tracePath.moveTo(tracePoints!![0].x.toFloat(), tracePoints!![0].y.toFloat())

        screenPointModelList?.forEach { it.isVisible = true }

        // 上一帧已绘制到的轨迹点下标
        var lastIndex = 0
        // Each update reports one trace index. The car moves there, every screen point up to it is
        // revealed, and the path is extended to it.
        animator = ValueAnimator.ofInt(0, tracePoints!!.size - 1).apply {
            addUpdateListener {
                val newIndex = it.animatedValue as Int

                updateCarPosition(newIndex)

                LogUtils.debug("mk", "newIndex=$newIndex, pointIndexWaitFor=$pendingPointIndex")
                // One frame can pass several points. For example, with point indices [0, 5, 12,
                // 13], pendingPointIndex 2 and newIndex 13, points 12 and 13 are added and
                // pendingPointIndex becomes 4. The loop stops there because 4 is past the list.
                while (isReached(newIndex)) {
                    passedPoints.add(screenPointModelList!![pendingPointIndex])
                    screenPointModelList!![pendingPointIndex].setStartTime(SystemClock.uptimeMillis())
                    pendingPointIndex++
                }
                // 更新动画的上一个点到当前点之间的轨迹以路径进行绘制
                for (i in lastIndex..newIndex) {
                    // Frames can skip indices, so every point from the previous frame's index to
                    // the current one is joined. This keeps the line from cutting corners.
                    tracePath.lineTo(
                        tracePoints!![i].x.toFloat(), tracePoints!![i].y.toFloat()
                    )
                }
                lastIndex = it.animatedValue as Int

                invalidate()
            }
            duration = animationDuration
            addListener(
                object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {}
                    // The fade animation, not this end callback, is what reports completion to the
                    // listener and stops the music.
                    override fun onAnimationEnd(animation: Animator?) {
                        startFadeAnimation()
                    }

                    override fun onAnimationCancel(animation: Animator?) {}
                    override fun onAnimationStart(animation: Animator?) {
                        listener?.onStart()
                        startMusic()
                    }
                })

            start()
        }
    }

    // 只保留起点与终点作为记录点展示
    fun keepEndpoints() {
        // Only the list reference is replaced. passedPoints and pendingPointIndex keep their
        // values until the next reset.
        if (CollectionUtils.isEmpty(screenPointModelList)) {
            return
        }
        val endpointsList = ArrayList<PointBounceAnimator>()
        endpointsList.add(screenPointModelList!![0])
        if ((screenPointModelList?.size ?: 0) >= 2) {
            endpointsList.add(screenPointModelList!!.last())
        }
        screenPointModelList = endpointsList
    }

    fun stopTrace() {
        // Listeners stay attached here, so cancelling a running trace animator also reaches its
        // onAnimationEnd and starts the fade animation.
        animator?.cancel()
        stopMusic()
        screenPointModelList?.forEach {
            it.setFinished(false)
        }
        updateTrace()
    }

    fun clearTrace() {
        animator?.cancel()
        stopMusic()
        tracePath.reset()

        screenPointModelList?.forEach {
            it.setFinished(false)
        }
        passedPoints.clear()

        invalidate()
    }

    var listener: VideoPlaybackListener? = null
    /**
     * A point counts as reached once the animated index is at or past its trace index. The bounds
     * checks end the while loop in startTrace after the last point.
     */
    private fun isReached(animatedValue: Int): Boolean {
        val result =
            CollectionUtils.isNotEmpty(screenPointModelList) &&
                    pendingPointIndex >= 0 &&
                    pendingPointIndex < screenPointModelList!!.size &&
                    animatedValue >= screenPointModelList!![pendingPointIndex].index

        LogUtils.debug("mk", "result=$result , animatedValue=${animatedValue}, pointIndexWaitFor=${pendingPointIndex}")
        return result
    }

    private fun startFadeAnimation() {
        // The 0–100 value itself is never read. The animator only keeps redrawing for a second, so
        // the point bounce and fade states advance in onDraw.
        animator = ValueAnimator.ofInt(0, 100).apply {
            addUpdateListener { invalidate() }
            duration = fadeDuration
            addListener(
                object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {}
                    override fun onAnimationEnd(animation: Animator?) {
                        listener?.onPlayStateChanged(recordFlag)
                        traceStarted = false
                        stopMusic()
                        invalidate()
                    }

                    override fun onAnimationCancel(animation: Animator?) {}
                    override fun onAnimationStart(animation: Animator?) {}
                })
        }.also {
            it.start()
        }
    }

    private fun updateCarPosition(index: Int) {
        if (CollectionUtils.isEmpty(tracePoints)) {
            return
        }
        if (!traceStarted) {
            return
        }

        // The heading comes from averaging windows of points behind and ahead. For example, with
        // index 3 and 20 points, the window before spans 0..3 and the window after spans 3..11.
        // Averages use integer division.
        val startIndex = maxOf(0, index - windowSize)
        val endIndex = minOf(tracePoints!!.size - 1, index + windowSize)

        // 计算前后平均点
        var sumX = 0
        var sumY = 0
        // Both ranges always contain index itself, so the divisors below are at least 1.
        if (startIndex <= index) {
            for (i in startIndex..index) {
                sumX += tracePoints!![i].x
                sumY += tracePoints!![i].y
            }
        }
        val before = PixelPoint().apply {
            x = sumX / (index - startIndex + 1)
            y = sumY / (index - startIndex + 1)
        }

        sumX = 0
        sumY = 0
        if (index <= endIndex) {
            for (i in index..endIndex) {
                sumX += tracePoints!![i].x
                sumY += tracePoints!![i].y
            }
        }
        val after = PixelPoint().apply {
            x = sumX / (endIndex - index + 1)
            y = sumY / (endIndex - index + 1)
        }

        // 根据前后平均点计算朝向
        val rotate: Float = if (before.x == after.x || before.y == after.y) {
            // 垂直与水平方向
            if (before.x == after.x) {
                // In screen coordinates y grows downward. The rotation is the heading angle minus
                // 90°: right gives -90, down gives 0, up gives -180 and left gives -270.
                if (after.y > before.y) {
                    -90f + 90f
                } else {
                    -90f - 90f
                }
            } else {
                if (after.x > before.x) {
                    -90f + 0f
                } else {
                    -90f - 180f
                }
            }
        } else {
            // x differs here, so the slope is finite. For example, from (0,0) to (10,10), k = 1,
            // angle = 45 and the rotation is -45. Going the opposite way gives -90 - 135 = -225.
            val k = calculateSlope(before, after)
            var angle = Math.toDegrees(atan(k.toDouble())).toFloat()
            val slopeRotate = if (angle >= 0) {
                if (after.x >= before.x) {
                    -90f + angle
                } else {
                    -90f - (180 - angle)
                }
            } else {
                if (after.x >= before.x) {
                    -90f + angle
                } else {
                    -90f + angle + 180
                }
            }
            LogUtils.debug("mm", "小车角度=$angle , $k , $slopeRotate")
            slopeRotate
        }

        // The bitmap is rotated about its own center, then translated so that center sits on the
        // current trace point.
        carMatrix.reset()
        carMatrix.setRotate(rotate, carCenterX, carCenterY)
        carMatrix.postTranslate(
            tracePoints!![index].x.toFloat() - carBitmap!!.width / 2,
            tracePoints!![index].y.toFloat() - carBitmap!!.height / 2
        )
    }

    // 计算斜率
    private fun calculateSlope(from: PixelPoint, to: PixelPoint): Float {
        // A vertical run returns a signed infinity, whose arctangent is ±90°.
        return if (to.x == from.x) {
            if (to.y > from.y) {
                Float.POSITIVE_INFINITY
            } else {
                Float.NEGATIVE_INFINITY
            }
        } else {
            ((to.y - from.y).toFloat() / (to.x - from.x))
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Order sets the layering: the path is drawn first, then the reached points, then the car
        // on top.
        paint.color = traceColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth
        canvas.drawPath(tracePath, paint)

        paint.style = Paint.Style.FILL
        // Bounce and fade state advances only inside onDraw, so these effects progress only while
        // something invalidates the view.
        passedPoints.forEach {
            it.updateBounce()
            it.updateFade()
            drawPoint(canvas, it)
        }

        drawCar(canvas)
    }

    // 绘制记录点及其标签
    private fun drawPoint(canvas: Canvas, it: PointBounceAnimator) {
        paint.color = pointColor
        canvas.drawCircle(it.pixelX.toFloat(), it.pixelY.toFloat(), it.radius.toFloat(), paint)
        paint.color = haloColor
        canvas.drawCircle(it.pixelX.toFloat(), it.pixelY.toFloat(), it.lift.toFloat(), paint)

        paint.color = Color.WHITE
        if (StringUtils.isNotEmpty(it.label) && it.isVisible) {
            textPaint.alpha = it.alpha
            // Labels on the left half extend to the right of the point. Those on the right half
            // are shifted left by their measured width so they stay inside the view.
            if (it.pixelX < width / 2) {
                canvas.drawText(
                    it.label,
                    0,
                    it.textLength,
                    it.pixelX + it.baseOffset.toFloat(),
                    it.pixelY.toFloat(),
                    textPaint
                )
            } else {
                canvas.drawText(
                    it.label,
                    0,
                    it.textLength,
                    it.pixelX - it.labelOffset - it.baseOffset.toFloat(),
                    it.pixelY.toFloat(),
                    textPaint
                )
            }
        }
    }

    private fun drawCar(canvas: Canvas) {
        if (carBitmap != null && traceStarted) {
            paint.alpha = 255
            canvas.drawBitmap(carBitmap!!, carMatrix, paint)
        }
    }

    fun startMusic() {
        // Music starts only if transient focus is granted. A null audioManager yields null, which
        // never equals the granted code.
        val ret = audioManager?.requestAudioFocus(
            null,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
        )
        if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            musicPlayer?.start()
        }
    }

    fun stopMusic() {
        musicPlayer?.stop()
        audioManager?.abandonAudioFocus(null)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The animator is cancelled and cleared only when it is running. Music is stopped and
        // focus released in every case.
        animator?.let {
            if (it.isRunning) {
                // Listeners are removed first, so cancelling fires no callbacks.
                it.removeAllListeners()
                it.cancel()
                animator = null
            }
        }
        musicPlayer?.stop()
        audioManager?.abandonAudioFocus(null)
    }
}
