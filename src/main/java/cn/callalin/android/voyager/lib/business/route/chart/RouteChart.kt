package cn.callalin.android.voyager.lib.business.route.chart

import cn.callalin.android.voyager.lib.framework.model.VygGpsDetail
import cn.callalin.android.voyager.lib.framework.model.VygRoute

/**
 * 路线海拔/速度图的数据与区间回调
 */
object RouteChart {

    /**
     * isHighlighted switches the altitude series on, isSelected the speed series.
     */
    class ChartData(val route: VygRoute, val points: List<VygGpsDetail>?, var isHighlighted: Boolean, var isSelected: Boolean) {

        /**
         * A route all at one altitude (such as one recorded without altitude) has none to draw.
         */
        fun hasAltitude(): Boolean = points?.any { it.alt != points[0].alt } == true

        /**
         * Points carry times only when the track was recorded; a planned or drawn one has none.
         */
        fun isTimed(): Boolean = !points.isNullOrEmpty() && points.first().time > 0 && points.last().time > points.first().time
    }

    interface ChartListener {
        fun onRangeChanged(startIndex: Int, endIndex: Int, points: List<VygGpsDetail>)
    }
}
