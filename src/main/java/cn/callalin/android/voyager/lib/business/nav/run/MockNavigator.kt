/*
 * Replays a stored list of route points as fake location fixes for the developer navigation
 * emulator. setRoutePoints supplies the list. Then start, which acts only when
 * DevConfig.showNavEmulator is set, stops real locating, resets the position and posts a tick on
 * the caller's handler every 2000 ms. Each tick moves to the next point and pushes it into
 * LocationService. At the end of the list the tick speaks a closing prompt and calls onEnd instead
 * of posting again, and stop cancels any pending tick.
 */
package cn.callalin.android.voyager.lib.business.nav.run

import android.os.Handler

import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.voyager.lib.business.dev.DevConfig
import cn.callalin.android.voyager.lib.framework.location.LocationService
import cn.callalin.android.voyager.lib.framework.model.VygLatLng
import cn.callalin.android.voyager.lib.framework.model.VygLocation
import cn.callalin.android.voyager.lib.framework.speech.VoicePromptManager

import java.util.Random

/**
 * 实现模拟导航
 */
object MockNavigator {

    private lateinit var handler: Handler

    private lateinit var onEnd: () -> Unit

    private var routePoints: List<VygLatLng>? = null

    private var index = 0

    private val tickRunnable = SimulationTickRunnable()

    private class SimulationTickRunnable : Runnable {
        override fun run() {
            if (!CollectionUtils.isEmpty(routePoints)) {
                // Because of the pre-increment, point 0 is never published: with 5 points, the
                // ticks publish indices 1, 2 and 3, and the tick that reaches 4 (size - 1) ends
                // the run.
                if (++index >= routePoints!!.size - 1) {
                    // 已接近终点
                    VoicePromptManager.getInstance().speakUrgent("已接近终点，本次导航结束，火星路线期待您的再次使用")
                    onEnd()
                } else {
                    val loc = VygLocation()
                    val random = Random()
                    val offset = random.nextInt(10) * 1.0 / 20000 * if (random.nextInt(3) % 3 == 0) -1 else 1
                    LogUtils.error("kshj", "模拟导航 偏移：$offset")
                    loc.lat = routePoints!![index].lat
                    loc.lng = routePoints!![index].lng
                    loc.alt = routePoints!![index].alt
                    loc.bearing = routePoints!![index].bearing
                    loc.speed = routePoints!![index].speed
                    // A point with no speed (zero or negative) is given 20, so
                    // NavRunBase.updateCamera, which ignores the bearing below speed 1, uses the
                    // point's bearing.
                    if (loc.speed <= 0) {
                        loc.speed = 20f
                    }
                    loc.time = routePoints!![index].time
                    if (loc.time.toInt() == 0) {
                        loc.time = System.currentTimeMillis()
                    }
                    LocationService.getInstance().setLocation(loc)
                    // This is the only place that reposts the tick, so the chain stops by itself
                    // once the end branch has run.
                    scheduleTick()
                }
            }
        }
    }

    fun start(handler: Handler, onEnd: () -> Unit) {
        if (DevConfig.showNavEmulator) {
            this.handler = handler
            this.onEnd = onEnd
            this.index = 0
            // Removing any queued tick first stops a repeated start from running two tick chains
            // at once.
            handler.removeCallbacks(tickRunnable)
            LocationService.getInstance().stopLocation()
            scheduleTick()
        }
    }

    fun setRoutePoints(routePoints: List<VygLatLng>?) {
        this.routePoints = routePoints
    }

    fun stop() {
        if (DevConfig.showNavEmulator && !CollectionUtils.isEmpty(routePoints)) {
            this.handler.removeCallbacks(tickRunnable)
        }
    }

    private fun scheduleTick() {
        handler.postDelayed(tickRunnable, 2000)
    }
}
