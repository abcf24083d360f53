/*
 * Shared helpers for drawing on the AMap view: reading the map centre, building markers,
 * converting point lists and building textured polylines. For markers, toMarkerParams or a
 * hand-built MarkerParams chain supplies the position and display data. createMarker may convert
 * the position with toMapLatLng, renders a MarkerView into the icon and adds the marker to the
 * map. Coordinate conversions go through the toGpsLatLng, toMapLatLng and toWgsVygLatLng
 * extensions.
 */
package cn.callalin.android.voyager.lib.business.map

import android.content.Context
import android.graphics.Point
import cn.callalin.android.voyager.lib.business.map.mark.MarkerStatus
import cn.callalin.android.voyager.lib.business.map.mark.MarkerView
import cn.callalin.android.voyager.lib.framework.model.VygLatLng
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.route.toGpsLatLng
import cn.callalin.android.voyager.lib.framework.route.toMapLatLng
import cn.callalin.android.voyager.lib.framework.route.toWgsVygLatLng
import cn.callalin.android.voyager.lib.util.DisplayUtils
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions

object MapHelper {

    @JvmStatic
    fun getCenterLatLng(mapView: MapView, aMap: AMap, autoConvertToNormal: Boolean = true): LatLng {
        val l = mapView.left
        val t = mapView.top
        val r = mapView.right
        val b = mapView.bottom
        // Centre is half the view's size, in the view's own coordinates, e.g. left=0, right=1080
        // gives 540.
        val x = (r - l) / 2
        // Integer division truncates odd sizes, e.g. a height of 1921 gives 960.
        val y = (b - t) / 2

        val centerLatLng = aMap.projection.fromScreenLocation(Point(x.toInt(), y.toInt()))

        if (autoConvertToNormal) {
            return centerLatLng.toGpsLatLng()
        }

        return centerLatLng
    }

    /**
     * 构造Marker
     *
     * @param context    Context
     * @param map        AMap
     * @param params     Marker额外参数
     * @param markerData 数据绑定，若不设置，将使用params参数中的数据构造MarkerData
     * @return Marker
     */
    @JvmStatic
    fun createMarker(context: Context?, map: AMap, params: MarkerParams, markerData: MarkerView.MarkerData? = null): Marker {
        var location = LatLng(params.lat, params.lng)
        if (params.isNeedConvert) {
            location = location.toMapLatLng()
        }
        val latLng = location

        val data = markerData ?: MarkerView.MarkerData(
                params.status,
                params.number,
                params.index,
                params.snippet)

        val markerView = MarkerView(context, null)
        // bindData fills the view and returns its horizontal anchor, which is paired with
        // params.anchorY. The icon is a bitmap drawn from the view by
        // BitmapDescriptorFactory.fromView.
        val anchorX = markerView.bindData(data)

        val options = MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromView(markerView))
                .anchor(anchorX, params.anchorY)
                .zIndex(-1f)

        return map.addMarker(options)
    }

    @JvmStatic
    fun toLatLngList(list: List<VygLatLng>?): List<LatLng> {
        // A null input gives a new empty list. Otherwise the output keeps the input's order and
        // size, with each point converted by toWgsVygLatLng before toLatLng.
        if (list == null) return ArrayList()
        val newList = ArrayList<LatLng>(list.size)
        for (latLng in list) {
            newList.add(latLng.toWgsVygLatLng().toLatLng())
        }
        return newList
    }

    @JvmStatic
    fun createPolylineOptions(resId: Int, zIndex: Float = 5f, width: Float = 16f): PolylineOptions {
        return PolylineOptions()
                .zIndex(zIndex)
                .lineJoinType(PolylineOptions.LineJoinType.LineJoinRound)
                .setCustomTexture(BitmapDescriptorFactory.fromResource(resId))
                .width(DisplayUtils.dpToPx(width).toFloat())
    }

    @JvmStatic
    fun toMarkerParams(point: VygPoint): MarkerParams {
        // Only index, snippet and the convert flag come from the point; number, status and anchorY
        // keep their defaults.
        return MarkerParams(point.lat, point.lng)
                .setIndex(point.style)
                .setSnippet(point.markerDesc)
                .setNeedConvert(true)
    }

    /**
     * A chained builder: every setter returns this, and the property setters are private, so
     * values change only through these methods. Defaults are index -1, empty number and snippet,
     * anchorY 1, conversion on and MarkerStatus.DEFAULT.
     */
    class MarkerParams(val lat: Double, val lng: Double) {

        var index = -1
            private set
        var number = ""
            private set
        var snippet: String? = ""
            private set
        var anchorY = 1f
            private set
        var isNeedConvert = true
            private set
        var status = MarkerStatus.DEFAULT
            private set

        fun setIndex(index: Int): MarkerParams {
            this.index = index
            return this
        }

        fun setNumber(number: String): MarkerParams {
            this.number = number
            return this
        }

        fun setSnippet(snippet: String?): MarkerParams {
            this.snippet = snippet
            return this
        }

        fun setAnchorY(anchorY: Float): MarkerParams {
            this.anchorY = anchorY
            return this
        }

        fun setNeedConvert(needConvert: Boolean): MarkerParams {
            this.isNeedConvert = needConvert
            return this
        }

        fun setStatus(status: MarkerStatus): MarkerParams {
            this.status = status
            return this
        }
    }
}
