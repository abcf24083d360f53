/*
 * Holds drawing and behaviour settings for one route overlay: the VygRoute, an optional
 * TrackModel, flags, colours, width, padding and click listeners. Every var has a private setter,
 * and each set method assigns its value and returns this, so options are built by chaining calls.
 * Null colours and listeners mean no value was given.
 */
package cn.callalin.android.voyager.lib.business.map.overlay

import android.graphics.Rect
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import com.amap.api.maps.AMap

class RouteOverlayOptions(val route: VygRoute, val trackModel: TrackModel?) {

    // 显示驻车标签
    var isLabelVisible = true
        private set
    // 显示停车图标
    var isIconVisible = true
        private set
    // 自动缩放时的标准边距(上下左右都一样)
    val padding = Rect(100, 100, 100, 100)
    // 是否 focus to one route
    var isFocused = false
        private set
    // 停车 marker 添加点击事件
    var markerClickListener: AMap.OnMarkerClickListener? = null
        private set
    var routeClickListener: ((VygRoute) -> Unit)? = null
        private set
    var fillColor: Int? = null
        private set
    // 轨迹颜色
    var strokeColor: Int? = null
        private set
    // 是否动态更新
    var isDynamic = true
        private set
    // 宽度
    var width = 5f
        private set
    var isVisible = true
        private set
    // 是否显示为虚线
    var isDashed = false
        private set

    fun setSelected(selected: Boolean): RouteOverlayOptions {
        isSelected = selected
        return this
    }

    var isSelected = false
        private set
    var isHighlighted = false
        private set
    fun setLabelVisible(labelVisible: Boolean): RouteOverlayOptions {
        isLabelVisible = labelVisible
        return this
    }

    fun setIconVisible(iconVisible: Boolean): RouteOverlayOptions {
        isIconVisible = iconVisible
        return this
    }

    // 左右上下都设置同样的 padding
    fun setPadding(padding: Int): RouteOverlayOptions {
        this.padding.left = padding
        this.padding.right = padding
        this.padding.top = padding
        this.padding.bottom = padding
        return this
    }

    // 只设置底部的 padding
    fun setPaddingBottom(padding: Int): RouteOverlayOptions {
        this.padding.bottom = padding
        return this
    }

    fun setFocused(focus: Boolean): RouteOverlayOptions {
        isFocused = focus
        return this
    }

    /**
     * This setter accepts null, so a listener set earlier can be removed.
     */
    fun setMarkerClickListener(markerClickListener: AMap.OnMarkerClickListener?): RouteOverlayOptions {
        this.markerClickListener = markerClickListener
        return this
    }

    fun setRouteClickListener(routeClickListener: ((VygRoute) -> Unit)?): RouteOverlayOptions {
        this.routeClickListener = routeClickListener
        return this
    }

    /**
     * The parameter is a non-null Int, so once set, fillColor cannot go back to null through this
     * method; the same holds for setStrokeColor.
     */
    fun setFillColor(fillColor: Int): RouteOverlayOptions {
        this.fillColor = fillColor
        return this
    }

    fun setStrokeColor(strokeColor: Int): RouteOverlayOptions {
        this.strokeColor = strokeColor
        return this
    }

    fun setDynamic(dynamic: Boolean): RouteOverlayOptions {
        isDynamic = dynamic
        return this
    }

    fun setWidth(width: Float): RouteOverlayOptions {
        this.width = width
        return this
    }

    fun setVisible(visible: Boolean): RouteOverlayOptions {
        isVisible = visible
        return this
    }

    fun setDashed(dashed: Boolean): RouteOverlayOptions {
        isDashed = dashed
        return this
    }

    fun setHighlighted(highlighted: Boolean): RouteOverlayOptions {
        isHighlighted = highlighted
        return this
    }
}
