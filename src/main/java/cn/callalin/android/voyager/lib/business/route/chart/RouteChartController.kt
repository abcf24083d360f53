/*
 * Drives a route chart panel: it shows altitude and speed series over a list of GPS points, a
 * draggable range selector and axis labels. setUp must run first; it picks the initial series from
 * the data, wires the click and drag listeners, reports the full point range to the listener, then
 * shows the panel and draws everything. After that, clicks on the check layouts or mode tabs
 * change the data's isHighlighted (altitude) and isSelected (speed) flags or distanceMode, then
 * redraw the affected views. Dragging the selector turns the fractions it reports into point
 * indices, moves the start and end tips and forwards the index range to the listener.
 */
package cn.callalin.android.voyager.lib.business.route.chart

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.route.chart.view.ChartControlView
import cn.callalin.android.voyager.lib.business.route.chart.view.ChartDataView
import cn.callalin.android.voyager.lib.framework.model.VygGpsDetail
import cn.callalin.android.voyager.lib.framework.route.setDistanceText
import cn.callalin.android.voyager.lib.framework.route.setFormattedText
import cn.callalin.android.voyager.lib.framework.route.setLongText
import cn.callalin.android.voyager.lib.framework.widget.DigitFontTextView
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.FormatUtils
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Every method that uses dataSource asserts that it and its points list are non-null, so both must
 * be set before setUp and stay set while the chart is in use.
 */
class RouteChartController(private val chartView: View,
                           private var dataSource: RouteChart.ChartData?, private val rangeListener: RouteChart.ChartListener?) : View.OnClickListener {

    /**
     * Six X labels split the axis into five equal steps, so label i sits at fraction i/5 of the
     * point list.
     */
    private val xLabelCount = 6
    /**
     * Seven Y labels give six equal steps between the axis minimum and maximum.
     */
    private val yLabelCount = 7
    /**
     * When true, the X labels show distance from the start; when false, they show elapsed time
     * since the first point.
     */
    private var distanceMode: Boolean = true
    /**
     * Posted by showChartTip and cancelled by showChartTip and hide, so the tip always disappears
     * 3 seconds after the last show.
     */
    private val hideChartTipRunnable = Runnable {
        chartView.findViewById<TextView>(R.id.chartTipTv).visibility = View.GONE
    }

    // chart controller
    fun setUp() {
        // With altitude data the chart starts with altitude on and speed off; without it, speed is
        // on and the altitude toggle is hidden. Either way exactly one series starts on, and
        // onClick never turns the last enabled series off.
        val chartData = dataSource!!
        if (chartData.hasAltitude()) {
            chartData.isHighlighted = true
            chartData.isSelected = false
        } else {
            chartData.isHighlighted = false
            chartData.isSelected = true
            val altCheckLayout = chartView.findViewById<LinearLayout>(R.id.altCheckLayout)
            altCheckLayout.visibility = View.GONE
        }
        // Without timing data, the speed toggle and both distance/time tabs are hidden, so the X
        // axis stays in distance mode.
        if (!chartData.isTimed()) {
            val speedCheckLayout = chartView.findViewById<LinearLayout>(R.id.speedCheckLayout)
            speedCheckLayout.visibility = View.GONE
            val timeTv = chartView.findViewById<TextView>(R.id.timeTv)
            timeTv.visibility = View.GONE
            val distanceTv = chartView.findViewById<TextView>(R.id.distanceTv)
            distanceTv.visibility = View.GONE
        }
        chartView.findViewById<TextView>(R.id.timeTv).setOnClickListener(this)
        chartView.findViewById<TextView>(R.id.distanceTv).setOnClickListener(this)
        chartView.findViewById<LinearLayout>(R.id.altCheckLayout).setOnClickListener(this)
        chartView.findViewById<LinearLayout>(R.id.speedCheckLayout).setOnClickListener(this)
        chartView.findViewById<ChartControlView>(R.id.chartControlView)!!.setOnProgressListener(
            object : ChartControlView.OnProgressListener {
                // start and end are fractions of the track. For example, with 10 points, start
                // 0.25 gives index 2, and end 1.0 gives 10, which is clamped to the last index, 9.
                // The range is only computed while a listener is set.
                override fun onProgressChanged(start: Float, end: Float, pxStart: Float, pxEnd: Float) {
                    val listener = rangeListener
                    if (listener != null) {
                        val count = dataSource?.points!!.size
                        val startIndex = max(0, (count * start).toInt())
                        val endIndex = min(count - 1, (count * end).toInt())
                        updatePointTips(startIndex, endIndex, pxStart, pxEnd)
                        listener.onRangeChanged(startIndex, endIndex, dataSource!!.points!!)
                    }
                }
            })

        // Reports the whole track as the first selected range. With an empty points list, the end
        // index is -1.
        if (rangeListener != null) {
            val endIndex = chartData.points!!.size - 1
            rangeListener.onRangeChanged(0, endIndex, chartData.points)
        }

        // The panel is shown, which starts the tip timer, before the first full redraw.
        show()
        refreshViews()
    }

    /**
     * Cancels the pending auto-hide so the runnable does not fire while the panel is gone.
     */
    fun hide() {
        chartView.visibility = View.GONE
        val chartTipView = chartView.findViewById<TextView>(R.id.chartTipTv)
        chartTipView.removeCallbacks(hideChartTipRunnable)
    }

    fun show() {
        chartView.visibility = View.VISIBLE
        showChartTip()
    }

    /**
     * Fills the four summary cells. When highAltitude is true they show max altitude, min
     * altitude, distance and moving time; otherwise they show distance, max altitude, speed and
     * moving time.
     */
    fun updateSelectInfo(highAltitude: Boolean, distance: Float, maxAlt: Double, minAlt: Double,
                         maxSpeed: Float, duration: Long) {
        val selectLayout = chartView.findViewById<LinearLayout>(R.id.selectLayout)

        if (highAltitude) {
            val item1 = selectLayout.findViewById<DigitFontTextView>(R.id.selectItem1Tv)
            item1.setFormattedText(maxAlt, "%.0f", 24f, 16f)
            val tip1 = selectLayout.findViewById<TextView>(R.id.selectTip1Tv)
            tip1.text = "最高海拔(m)"

            // When maxAlt is positive, the minimum is shown as a plain rounded integer; otherwise
            // it goes through the same formatted-text helper as the maximum.
            if (maxAlt > 0) {
                val h = minAlt.roundToInt().toString()
                val item2 = selectLayout.findViewById<DigitFontTextView>(R.id.selectItem2Tv)
                item2.text = h
            } else {
                val item2 = selectLayout.findViewById<DigitFontTextView>(R.id.selectItem2Tv)
                item2.setFormattedText(minAlt, "%.0f", 24f, 16f)
            }
            val tip2 = selectLayout.findViewById<TextView>(R.id.selectTip2Tv)
            tip2.text = "最低海拔(m)"

            val item3 = selectLayout.findViewById<DigitFontTextView>(R.id.selectItem3Tv)
            // Distance is truncated to whole units before dividing by 1000. For example, 1234.9
            // becomes 1234, then 1.234.
            item3.setDistanceText(distance.toLong().toDouble() / 1000, 24f, 16f)
            val tip3 = selectLayout.findViewById<TextView>(R.id.selectTip3Tv)
            tip3.text = "区间距离(km)"

            val item4 = selectLayout.findViewById<DigitFontTextView>(R.id.selectItem4Tv)
            item4.setLongText(duration, 24f, 16f)
            val tip4 = selectLayout.findViewById<TextView>(R.id.selectTip4Tv)
            tip4.text = "移动时长"
        } else {
            val item1 = selectLayout.findViewById<DigitFontTextView>(R.id.selectItem1Tv)
            item1.setDistanceText(distance.toLong().toDouble() / 1000, 24f, 16f)
            val tip1 = selectLayout.findViewById<TextView>(R.id.selectTip1Tv)
            tip1.text = "里程(km)"

            val item2 = selectLayout.findViewById<DigitFontTextView>(R.id.selectItem2Tv)
            item2.setFormattedText(maxAlt, "%.0f", 24f, 16f)
            val tip2 = selectLayout.findViewById<TextView>(R.id.selectTip2Tv)
            tip2.text = "最高海拔(m)"

            val item3 = selectLayout.findViewById<DigitFontTextView>(R.id.selectItem3Tv)
            item3.setFormattedText(maxSpeed.toDouble(), "%.1f", 24f, 16f)
            val tip3 = selectLayout.findViewById<TextView>(R.id.selectTip3Tv)
            tip3.text = "区间速度(km/h)"

            val item4 = selectLayout.findViewById<DigitFontTextView>(R.id.selectItem4Tv)
            item4.setLongText(duration, 24f, 16f)
            val tip4 = selectLayout.findViewById<TextView>(R.id.selectTip4Tv)
            tip4.text = "移动时长"
        }
    }

    fun hideBottomLayout() {
        val bottomLayout = chartView.findViewById<LinearLayout>(R.id.bottomLayout)
        bottomLayout.visibility = View.GONE
    }

    /**
     * The two series toggles only allow turning a series off while the other one is on. That keeps
     * at least one series drawn. Mode tabs act only when they change the mode, and they redraw
     * only the tabs and X labels.
     */
    override fun onClick(v: View?) {
        if (v == chartView.findViewById<LinearLayout>(R.id.altCheckLayout)) {
            val enableAlt = dataSource!!.isHighlighted
            val enableSpeed = dataSource!!.isSelected
            if (enableAlt) {
                if (enableSpeed) {
                    dataSource!!.isHighlighted = false
                    refreshViews()
                }
            } else {
                dataSource!!.isHighlighted = true
                refreshViews()
            }
        } else if (v == chartView.findViewById<LinearLayout>(R.id.speedCheckLayout)) {
            val enableAlt = dataSource!!.isHighlighted
            val enableSpeed = dataSource!!.isSelected
            if (enableSpeed) {
                if (enableAlt) {
                    dataSource!!.isSelected = false
                    refreshViews()
                }
            } else {
                dataSource!!.isSelected = true
                refreshViews()
            }
        } else if (v == chartView.findViewById<TextView>(R.id.distanceTv)) {
            if (!distanceMode) {
                distanceMode = true
                refreshModeTabs()
                refreshXLabels()
            }
        } else if (v == chartView.findViewById<TextView>(R.id.timeTv)) {
            if (distanceMode) {
                distanceMode = false
                refreshModeTabs()
                refreshXLabels()
            }
        }
    }

    /**
     * Removes any earlier pending hide before posting a new one, so repeated calls restart the
     * 3000 ms timer instead of stacking hides.
     */
    private fun showChartTip() {
        val chartTipView = chartView.findViewById<TextView>(R.id.chartTipTv)
        chartTipView.removeCallbacks(hideChartTipRunnable)
        chartTipView.visibility = View.VISIBLE
        chartView.findViewById<TextView>(R.id.chartTipTv).postDelayed(
            hideChartTipRunnable, 3000L)
    }

    // update view
    private fun refreshViews() {
        // Rebuilds every part of the chart from the current flags and data. The control view is
        // updated last, after the data view has received its new data.
        refreshCheckIcons()
        refreshModeTabs()
        refreshXLabels()
        refreshAltLabels()
        refreshSpeedLabels()
        refreshChartData()
        chartView.findViewById<ChartControlView>(R.id.chartControlView).update()
    }

    /**
     * Does nothing if the layout has no control view.
     */
    fun setChartControlState(rightFlag: Boolean, progress: Float) {
        val chartControlView = chartView.findViewById<ChartControlView>(R.id.chartControlView)
        if (chartControlView != null) {
            chartControlView.setProgress(rightFlag, progress)
        }
    }

    /**
     * Only runs when points is non-empty. A tip is hidden when its index is at the track's first
     * or last point, or when the tip text comes out empty.
     */
    private fun updatePointTips(startIndex: Int, endIndex: Int, pxStart: Float, pxEnd: Float) {
        val chartData = dataSource ?: return
        if (!CollectionUtils.isEmpty(chartData.points)) {
            val enableAlt = chartData.isHighlighted
            val enableSpeed = chartData.isSelected
            val points = chartData.points!!

            val startPointTipTv = chartView.findViewById<TextView>(R.id.startPointTipTv)
            val endPointTipTv = chartView.findViewById<TextView>(R.id.endPointTipTv)

            // Builds the tip text from the enabled series. Altitude is truncated to whole metres.
            // Speed is multiplied by 3.6 and truncated, so 5 becomes 18km/h, and it is skipped
            // when not positive. With altitude off and speed 0, the text is empty.
            val tipHandler: (VygGpsDetail) -> String = { point ->
                val sb = StringBuilder()
                if (enableAlt) {
                    sb.append(point.alt.toInt()).append("m")
                }
                if (enableSpeed && point.speed > 0) {
                    if (enableAlt) {
                        sb.append("  |  ")
                    }
                    sb.append((point.speed * 3.6).toInt()).append("km/h")
                }
                sb.toString()
            }

            if (startIndex == 0) {
                startPointTipTv.visibility = View.GONE
            } else {
                val startTip = tipHandler(points[startIndex])
                if (StringUtils.isNotEmpty(startTip)) {
                    startPointTipTv.visibility = View.VISIBLE
                    startPointTipTv.text = startTip
                    val lp = startPointTipTv.layoutParams as FrameLayout.LayoutParams
                    // Screen width times 2/3 uses integer division, so 1080 gives 720. Past that
                    // point the tip is anchored right with a right arrow and shifted by pxStart -
                    // (screenWidth - 29dp). For example, with 29dp as 87px, pxStart 900 gives 900
                    // - 993 = -93.
                    if (pxStart > DisplayUtils.getScreenWidth() * 2 / 3) {
                        lp.gravity = Gravity.RIGHT
                        startPointTipTv.setBackgroundResource(R.drawable.vyg__bg_tip_arrow_right)
                        startPointTipTv.translationX = pxStart - (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(29f))
                    } else {
                        // Left-anchored tips are shifted by the raw touch x, so the arrow starts
                        // at the selector position.
                        lp.gravity = Gravity.LEFT
                        startPointTipTv.translationX = pxStart
                        startPointTipTv.setBackgroundResource(R.drawable.vyg__bg_tip_arrow_left)
                    }
                } else {
                    startPointTipTv.visibility = View.GONE
                }
            }
            if (endIndex == points.size - 1) {
                endPointTipTv.visibility = View.GONE
            } else {
                val endTip = tipHandler(points[endIndex])
                if (StringUtils.isNotEmpty(endTip)) {
                    endPointTipTv.visibility = View.VISIBLE
                    endPointTipTv.text = endTip
                    val lp = endPointTipTv.layoutParams as FrameLayout.LayoutParams
                    // Uses the same two-thirds rule and right-edge offset as the start tip,
                    // applied to pxEnd.
                    if (pxEnd > DisplayUtils.getScreenWidth() * 2 / 3) {
                        lp.gravity = Gravity.RIGHT
                        endPointTipTv.setBackgroundResource(R.drawable.vyg__bg_tip_arrow_right)
                        endPointTipTv.translationX = pxEnd - (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(29f))
                    } else {
                        lp.gravity = Gravity.LEFT
                        endPointTipTv.translationX = pxEnd
                        endPointTipTv.setBackgroundResource(R.drawable.vyg__bg_tip_arrow_left)
                    }
                } else {
                    endPointTipTv.visibility = View.GONE
                }
            }
        }
    }

    private fun refreshChartData() {
        val chartDataView = chartView.findViewById<ChartDataView>(R.id.chartDataView)
        // The data view gets both flags, so it draws only the enabled series.
        chartDataView.setData(dataSource!!, dataSource!!.isHighlighted, dataSource!!.isSelected)
    }

    /**
     * The selected state of each check icon mirrors its series flag.
     */
    private fun refreshCheckIcons() {
        val altCheckIv = chartView.findViewById<ImageView>(R.id.altCheckIv)
        altCheckIv.isSelected = dataSource!!.isHighlighted
        val speedCheckIv = chartView.findViewById<ImageView>(R.id.speedCheckIv)
        speedCheckIv.isSelected = dataSource!!.isSelected
    }

    private fun refreshModeTabs() {
        if (distanceMode) {
            val distanceTv = chartView.findViewById<TextView>(R.id.distanceTv)
            distanceTv.isSelected = true
            val timeTv = chartView.findViewById<TextView>(R.id.timeTv)
            timeTv.isSelected = false
        } else {
            val distanceTv = chartView.findViewById<TextView>(R.id.distanceTv)
            distanceTv.isSelected = false
            val timeTv = chartView.findViewById<TextView>(R.id.timeTv)
            timeTv.isSelected = true
        }
    }

    // x label
    private fun refreshXLabels() {
        // Reuses the existing six TextViews when they are present and only rewrites their text;
        // otherwise it rebuilds them all.
        val xLayout = chartView.findViewById<LinearLayout>(R.id.xLayout)
        val childCount = xLayout.childCount
        if (childCount == xLabelCount) {
            for (i in 0 until childCount) {
                val tv = xLayout.getChildAt(i) as TextView
                tv.text = formatXLabel(i)
            }
        } else {
            xLayout.removeAllViews()
            for (i in 0 until xLabelCount) {
                val tv = TextView(xLayout.context)
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                tv.setTextColor(Color.parseColor("#A0A9B9"))
                tv.isSingleLine = true
                tv.ellipsize = TextUtils.TruncateAt.END
                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // Every label except the last gets weight 1, so the first five share the width and
                // the last one is placed after them, at the end.
                if (i < xLabelCount - 1) {
                    params.weight = 1f
                }
                tv.text = formatXLabel(i)
                xLayout.addView(tv, params)
            }
        }
    }

    // alt label
    private fun refreshAltLabels() {
        // Hidden together with its title when altitude is off. When altitude is on, the labels are
        // created or relabelled.
        val yLayout = chartView.findViewById<LinearLayout>(R.id.yLayout)
        if (!dataSource!!.isHighlighted) {
            val altTitleTv = chartView.findViewById<TextView>(R.id.altTitleTv)
            altTitleTv.visibility = View.GONE
            yLayout.visibility = View.GONE
        } else {
            val altTitleTv = chartView.findViewById<TextView>(R.id.altTitleTv)
            altTitleTv.visibility = View.VISIBLE
            yLayout.visibility = View.VISIBLE
            val childCount = yLayout.childCount
            if (childCount == yLabelCount) {
                for (i in 0 until childCount) {
                    // Children are stored top to bottom, so label i, counting up from the minimum,
                    // is read from the end. This matches the build loop below, which inserts each
                    // new label at index 0.
                    val tv = yLayout.getChildAt(childCount - 1 - i) as TextView
                    tv.text = formatAltLabel(i)
                }
            } else {
                yLayout.removeAllViews()
                for (i in 0 until yLabelCount) {
                    val tv = TextView(yLayout.context)
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                    tv.setTextColor(ContextCompat.getColor(yLayout.context, R.color.vyg__font_363a3e))
                    tv.isSingleLine = true
                    tv.ellipsize = TextUtils.TruncateAt.END
                    val params = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // Label 0 is the bottom one and gets no weight. The weighted labels above it
                    // share the remaining height.
                    if (i > 0) {
                        params.weight = 1f
                    }
                    tv.text = formatAltLabel(i)
                    yLayout.addView(tv, 0, params)
                }
            }
        }
    }

    // speed label
    private fun refreshSpeedLabels() {
        // Mirrors refreshAltLabels for the speed axis, driven by isSelected.
        val yLayout2 = chartView.findViewById<LinearLayout>(R.id.yLayout2)
        if (!dataSource!!.isSelected) {
            val speedTitleTv = chartView.findViewById<TextView>(R.id.speedTitleTv)
            speedTitleTv.visibility = View.GONE
            yLayout2.visibility = View.GONE
        } else {
            val speedTitleTv = chartView.findViewById<TextView>(R.id.speedTitleTv)
            speedTitleTv.visibility = View.VISIBLE
            yLayout2.visibility = View.VISIBLE
            val childCount = yLayout2.childCount
            if (childCount == yLabelCount) {
                for (i in 0 until childCount) {
                    val tv = yLayout2.getChildAt(childCount - 1 - i) as TextView
                    tv.text = formatSpeedLabel(i)
                }
            } else {
                yLayout2.removeAllViews()
                for (i in 0 until yLabelCount) {
                    val tv = TextView(yLayout2.context)
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                    tv.setTextColor(ContextCompat.getColor(yLayout2.context, R.color.vyg__font_363a3e))
                    tv.isSingleLine = true
                    tv.ellipsize = TextUtils.TruncateAt.END
                    val params = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    if (i > 0) {
                        params.weight = 1f
                    }
                    tv.text = formatSpeedLabel(i)
                    yLayout2.addView(tv, 0, params)
                }
            }
        }
    }

    /**
     * Point index is size * i / 5. With 100 points, i = 5 gives 100, which is clamped to 99. Label
     * 0 is always zero. Note that endPoint holds the first point, not the last.
     */
    private fun formatXLabel(i: Int): String {
        val chartData = dataSource!!
        val index = chartData.points!!.size * i / (xLabelCount - 1)
        val endPoint = chartData.points[0]
        if (distanceMode) {
            val safeIndex = min(index, chartData.points.size - 1)
            val safePoint = chartData.points[safeIndex]
            if (safeIndex == 0) {
                return "0公里"
            } else if (safePoint.distance / 1000 > 100) {
                return Math.floor(safePoint.distance / 1000 + 0.5).toInt().toString() + "公里"
            } else {
                return FormatUtils.formatOneDecimal(safePoint.distance.toDouble() / 1000).toString() + "公里"
            }
        } else {
            val safeIndex = min(index, chartData.points.size - 1)
            val safePoint = chartData.points[safeIndex]
            if (safeIndex == 0) {
                return "0h"
            } else {
                // Elapsed time is measured from the first point. A zero difference gives an empty
                // label instead of "0h".
                val duration = safePoint.time - endPoint.time
                return if (duration == 0L) "" else formatDuration(duration) + "h"
            }
        }
    }

    /**
     * Evenly spaced between the route's min and max altitude, rounded half up. For example, min
     * 100 and max 400 at i = 1 give 100 + 300/6 = 150.
     */
    private fun formatAltLabel(i: Int): String {
        val minAlt = dataSource!!.route.minAlt
        return Math.floor(minAlt + (dataSource!!.route.maxAlt - minAlt) * i / (yLabelCount - 1) + 0.5).toInt().toString()
    }

    /**
     * The speed axis runs from 0 to the route's max speed and is truncated toward zero. For
     * example, max 30 at i = 1 gives 5.
     */
    private fun formatSpeedLabel(i: Int): String {
        return ((dataSource!!.route.maxSpeed - 0) * i / (yLabelCount - 1) + 0).toInt().toString()
    }

    /**
     * Divides by 3600 and passes the result to formatTwoDecimal. For example, 5400 gives 1.5
     * before formatting.
     */
    private fun formatDuration(duration: Long): String {
        val second = duration * 1.0
        return FormatUtils.formatTwoDecimal(second / 3600)
    }
}
