/*
 * Runs a trace replay panel with two RouteAltUI charts: a full background curve and an orange
 * curve that grows during playback. showTrace loads both charts and resets the distance readout to
 * zero. updateProgress then moves the orange curve and the distance forward as points arrive, so
 * showTrace must be called first.
 */
package cn.callalin.android.voyager.lib.business.route.share.trace.ui

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.framework.model.VygGpsDetail
import cn.callalin.android.voyager.lib.framework.widget.DigitFontTextView
import cn.callalin.android.voyager.lib.util.FormatUtils

class RouteTracePanel(private val dynamicLayout: ViewGroup) {

    /**
     * Once a flat or inverted altitude range sets this to false, it stays false, and both charts
     * remain hidden for the life of this panel.
     */
    private var showDefaultChart = true

    init {
        // Only the animated chart is colored orange; the default chart keeps the colors RouteAltUI
        // starts with.
        dynamicLayout.findViewById<RouteAltUI>(R.id.altChartLayout)
            .setColors(
                Color.parseColor("#00FF6B00"),
                Color.parseColor("#4DFF6B00"),
                Color.parseColor("#FF6B00")
            )
    }

    fun hide() {
        dynamicLayout.visibility = View.GONE
    }

    fun showTrace(gpsList: MutableList<VygGpsDetail>, minAlt: Int, maxAlt: Int, totalDistance: Int) {
        dynamicLayout.visibility = View.VISIBLE
        dynamicLayout.findViewById<DigitFontTextView>(R.id.distanceTv).text = "0"

        if (minAlt >= maxAlt) {
            showDefaultChart = false
            dynamicLayout.findViewById<RouteAltUI>(R.id.defaultAltChartLayout).visibility = View.GONE
            dynamicLayout.findViewById<RouteAltUI>(R.id.altChartLayout).visibility = View.GONE
        }

        if (showDefaultChart) {
            dynamicLayout.findViewById<RouteAltUI>(R.id.defaultAltChartLayout).visibility = View.VISIBLE
            dynamicLayout.findViewById<RouteAltUI>(R.id.defaultAltChartLayout).setAltData(minAlt, maxAlt, gpsList)
            // Setting progress to the list size reveals the whole background curve at once, while
            // the animated chart starts empty.
            dynamicLayout.findViewById<RouteAltUI>(R.id.defaultAltChartLayout).setProgress(gpsList.size)
            dynamicLayout.findViewById<RouteAltUI>(R.id.altChartLayout).visibility = View.VISIBLE
            dynamicLayout.findViewById<RouteAltUI>(R.id.altChartLayout).setAltData(minAlt, maxAlt, gpsList)
        }
    }

    fun updateProgress(totalCount: Int, list: MutableList<VygGpsDetail>) {
        if (CollectionUtils.isEmpty(list)) {
            return
        }

        val lastItem = list.last()
        // This uses the distance of the latest point reached, divided by 1000 before formatting.
        val distance = lastItem.distance
        this.dynamicLayout.findViewById<DigitFontTextView>(R.id.distanceTv).text =
            FormatUtils.formatOneDecimal(distance * 1.0 / 1000)

        if (showDefaultChart) {
            // totalCount is passed as progress and measured against the size of the gpsList given
            // to showTrace.
            dynamicLayout.findViewById<RouteAltUI>(R.id.altChartLayout).setProgress(totalCount)
        }
    }
}
