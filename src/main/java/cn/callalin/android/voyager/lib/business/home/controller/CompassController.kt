/*
 * Shows a compass panel over the map frame that turns and relabels itself from the device
 * orientation sensor, and restyles itself to suit the current map layer. The panel is inflated
 * once but attached only between show and hide, so whether it has a parent is the single record of
 * whether it is on screen. show registers a sensor listener and a map layer listener, and both are
 * removed again by stopListening, which hide calls. Each sensor event flows through
 * onSensorChanged into updateHeading, which sets the degree text and the direction label, and then
 * into the rotation of the compass image.
 */
package cn.callalin.android.voyager.lib.business.home.controller

import android.content.Context
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.home.HomePresenter
import cn.callalin.android.voyager.lib.business.map.controller.AMapController
import cn.callalin.android.voyager.lib.business.map.listener.MapLayerListener
import cn.callalin.android.voyager.lib.business.map.listener.MapLayerType
import cn.callalin.android.voyager.lib.util.ToastUtils

/**
 * 处理指南针相关 的模块
 */
class CompassController(
        private val mapController: AMapController,
        private var viewHolder: HomePresenter.HomeViews) {
    /**
     * Taken from the activity that CallalinConfig reports at construction time, so one must exist
     * when this controller is created.
     */
    private var sensorManager: SensorManager
    /**
     * Inflated with attachToRoot false, so its parent stays null until show adds it to mapFrame.
     */
    private var compassView: FrameLayout
    /**
     * Null when the device has no orientation sensor; toggle then only shows a toast and never
     * calls show.
     */
    private var compassSensor: Sensor?
    private var layerListener: MapLayerListener

    init {
        sensorManager = CallalinConfig.getCurrentActivity().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        compassView = LayoutInflater.from(viewHolder.mapFrame.context).inflate(R.layout.vyg__compass_pannel, this.viewHolder.mapFrame, false) as FrameLayout
        compassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION)

        // Re-applies the panel style whenever the map layer changes; it is registered only while
        // the panel is shown.
        layerListener = object : MapLayerListener {
            override fun onLayerChanged(type: MapLayerType) {
                applyMapStyle()
            }
        }
    }

    /**
     * Entry point for the compass button. It picks show or hide from the panel's current
     * attachment, so it never adds the view twice.
     */
    fun toggle() {
        if (compassSensor != null) {
            if (compassView.parent == null) {
                show()
            } else {
                hide()
            }
        } else {
            ToastUtils.showToast("没有检测到方向传感器，无法使用指南针功能")
        }
    }

    /**
     * True only between show and hide, because that is when the panel has a parent.
     */
    fun isShowing(): Boolean {
        return compassView.parent != null
    }

    /**
     * Receives orientation events at the rate set in show until stopListening unregisters it.
     */
    private val sensorListener = object : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

        }

        // Ignores null events and events from any other sensor type, so only orientation readings
        // reach the display.
        override fun onSensorChanged(event: SensorEvent?) {
            if (event == null || event.sensor?.type != Sensor.TYPE_ORIENTATION) {
                return
            }

            // For the orientation sensor, values[0] is the azimuth in degrees, 0 to 360 clockwise
            // from north, and values[1] and values[2] are pitch and roll.
            val angle = event.values[0]
            val angleY = event.values[1]
            val angleZ = event.values[2]

            updateHeading(angle, angleY, angleZ)

            // 根据不同的方向计算偏移的角度
            val img = compassView.findViewById(R.id.imgCompass) as ImageView

            LogUtils.error("mk", "x=" + angle + ",y=" + angleY + ",z=" + angleZ + ", ro=" + img.rotation)
            if (img.rotation > 0) {
                img.rotation = img.rotation - 360f
            }

            // Turns the dial opposite to the heading so north on the image stays pointing north;
            // for example, a heading of 90 gives a rotation of -90.
            img.rotation = -angle
        }

    }

    /**
     * Precondition: the panel must not already be attached, because adding a view that has a
     * parent throws; toggle checks this for its callers.
     */
    fun show() {
        sensorManager.registerListener(sensorListener, compassSensor, SensorManager.SENSOR_DELAY_GAME)
        viewHolder.mapFrame.addView(compassView)

        // Starts with a fixed label, which updateHeading replaces on the first sensor event.
        val textView = compassView.findViewById(R.id.tvDirection) as TextView
        textView.text = "东北"
        // 模式
        mapController.addLayerChangeListener(layerListener)
        // Sets the style for the layer that is active when the panel opens; later layer changes
        // come through layerListener.
        applyMapStyle()
    }

    /**
     * Detaches the panel before removing both listeners, so isShowing is false from this point on.
     */
    fun hide() {
        viewHolder.mapFrame.removeView(compassView)
        stopListening()
    }

    /**
     * The GAODE_EARTH and GOOGLE_EARTH layers get applyWhiteStyle, and every other layer,
     * including the default map, gets applyBlueStyle.
     */
    private fun applyMapStyle() {
        if (mapController.layerType == MapLayerType.GAODE_EARTH
                || mapController.layerType == MapLayerType.GOOGLE_EARTH) {
            applyWhiteStyle()
        } else {
            applyBlueStyle()
        }
    }

    /**
     * Uses the white background drawables and gives the direction, degree and unit text one shared
     * colour.
     */
    fun applyBlueStyle() {
        (compassView.findViewById(R.id.tvDirection) as TextView).
                setBackgroundResource(R.drawable.vyg__compass_direction_white)
        (compassView.findViewById(R.id.imgCompass) as ImageView).
                setBackgroundResource(R.drawable.vyg__compass_white)
        (compassView.findViewById(R.id.imgCompassLine) as ImageView).
                setBackgroundResource(R.drawable.vyg__compass_white_line)
        (compassView.findViewById(R.id.tvDirection) as TextView).
                setTextColor(Color.parseColor("#FF3C3CFF"))
        (compassView.findViewById(R.id.tvAngle) as TextView).
                setTextColor(Color.parseColor("#FF3C3CFF"))
        (compassView.findViewById(R.id.tvAngleUnit) as TextView).
                setTextColor(Color.parseColor("#FF3C3CFF"))
    }

    /**
     * Uses the black background drawables and white text for the direction, degree and unit views.
     */
    fun applyWhiteStyle() {
        (compassView.findViewById(R.id.tvDirection) as TextView).
                setBackgroundResource(R.drawable.vyg__compass_direction_black)
        (compassView.findViewById(R.id.imgCompass) as ImageView).
                setBackgroundResource(R.drawable.vyg__compass_black)
        (compassView.findViewById(R.id.imgCompassLine) as ImageView).
                setBackgroundResource(R.drawable.vyg__compass_black_line)
        (compassView.findViewById(R.id.tvDirection) as TextView).
                setTextColor(Color.parseColor("#FFFFFFFF"))
        (compassView.findViewById(R.id.tvAngle) as TextView).
                setTextColor(Color.parseColor("#FFFFFFFF"))
        (compassView.findViewById(R.id.tvAngleUnit) as TextView).
                setTextColor(Color.parseColor("#FFFFFFFF"))
    }

    fun onResume() {

    }

    fun onPause() {

    }

    /**
     * Also used by hide. It can be called on its own to stop updates while leaving the panel
     * attached.
     */
    fun stopListening() {
        sensorManager.unregisterListener(sensorListener)
        mapController.removeLayerChangeListener(layerListener)
    }

    /**
     * Only the azimuth decides the label, while angleY and angleZ are passed in but not read.
     */
    private fun updateHeading(angle: Float, angleY: Float, angleZ: Float) {
        // Flooring makes the value an integer, so it can never sit exactly on a 22.5-degree
        // boundary. For example, 22.9 floors to 22 and is labelled north, while 23.1 floors to 23
        // and is labelled northeast.
        val floorAngle = Math.floor(angle.toDouble())
        val angleText = compassView.findViewById(R.id.tvAngle) as TextView
        // toInt truncates toward zero, so a reading of 359.9 is shown as "359". Each 45-degree
        // sector is then matched in order, four main directions first. For example, 50 falls
        // outside the north band (-22.5 to 22.5) and the east band (67.5 to 112.5), then matches
        // the northeast band (22.5 to 67.5).
        angleText.text = Integer.toString(angle.toInt())

        // 正北方向跨越 0°/360°，两侧都要判断
        if ((floorAngle > 360 - 22.5 && floorAngle < 360 + 22.5)
                || (floorAngle > 0 - 22.5 && floorAngle < 0 + 22.5)) {
            (compassView.findViewById(R.id.tvDirection) as TextView).text = "北"
        } else if (floorAngle > 90 - 22.5 && floorAngle < 90 + 22.5) {
            (compassView.findViewById(R.id.tvDirection) as TextView).text = "东"
        } else if (floorAngle > 180 - 22.5 && floorAngle < 180 + 22.5) {
            (compassView.findViewById(R.id.tvDirection) as TextView).text = "南"
        } else if (floorAngle > 270 - 22.5 && floorAngle < 270 + 22.5) {
            (compassView.findViewById(R.id.tvDirection) as TextView).text = "西"
        } else if (floorAngle > 45 - 22.5 && floorAngle < 45 + 22.5) {
            (compassView.findViewById(R.id.tvDirection) as TextView).text = "东北"
        } else if (floorAngle > 135 - 22.5 && floorAngle < 135 + 22.5) {
            (compassView.findViewById(R.id.tvDirection) as TextView).text = "东南"
        } else if (floorAngle > 225 - 22.5 && floorAngle < 225 + 22.5) {
            (compassView.findViewById(R.id.tvDirection) as TextView).text = "西南"
        } else if (floorAngle > 315 - 22.5 && floorAngle < 315 + 22.5) {
            (compassView.findViewById(R.id.tvDirection) as TextView).text = "西北"
        }
    }


}
