/*
 * Builds and animates a map marker that shows the altitude of one trace point as a vertical stem
 * with a cap, which grows and then unfolds side panels holding the city name and altitude. The
 * caller sets a TracePoint, then calls buildIcons to render every animation frame to bitmaps, and
 * only then can addMarker place the marker showing the first frame. animateMarker plays the frame
 * list on the marker and resetIcon returns it to the first frame. The frames share markerWidth,
 * which is measured once from the info layout, and every rendered layout reads it through
 * MarkerViews.
 */
package cn.callalin.android.voyager.lib.business.route.share.trace.overlay

import android.content.Context
import android.graphics.Bitmap
import android.support.v4.widget.Space
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.framework.widget.DigitFontTextView
import cn.callalin.android.voyager.lib.util.DisplayUtils

import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions

class AltitudeMarker(private val context: Context, private val aMap: AMap) {

    /**
     * Stem and cap growth ranges in pixels, 33dp and 14dp, scaled by each frame's percent on top
     * of a fixed base size.
     */
    private var maxLineHeight: Float = 0F
    private var maxWidth: Float = 0F
    /**
     * Measured pixel width of the info panel; each MarkerViews sizes its content to twice this
     * value, so it must be set before any frame is rendered.
     */
    private var markerWidth: Int = 0

    private var views: MarkerViews? = null
    private var marker: Marker? = null
    /**
     * Animation frames in play order; index 0 is the smallest stem and is the resting icon.
     */
    private val icons = ArrayList<BitmapDescriptor>()

    private var point: TracePoint? = null

    init {
        maxLineHeight = DisplayUtils.dpToPx(33f).toFloat()
        maxWidth = DisplayUtils.dpToPx(14f).toFloat()
    }

    fun setPoint(point: TracePoint?) {
        this.point = point
    }

    fun addMarker() {
        // Does nothing until buildIcons has filled icons, so a second call after building is
        // needed if the first came too early.
        if (hasPoint() && marker == null) {
            if (icons.isNotEmpty()) {
                marker = aMap.addMarker(MarkerOptions()
                        .anchor(0.5f, 0.95f)
                        .icon(icons[0])
                        .zIndex(3f))
                marker!!.setPosition(LatLng(point!!.latitude, point!!.longitude))
            }
        }
    }

    fun isAtAltitude(index: Int): Boolean {
        // True once the playback index reaches the point's own index, and stays true for every
        // later index.
        return hasPoint() && index >= point!!.index
    }

    fun animateMarker() {
        if (hasPoint()) {
            // Hands the whole frame list to the marker so AMap plays it as a frame animation, with
            // the period setting its pace.
            marker?.setPeriod(2)
            marker?.setIcons(icons)
        }
    }

    fun resetIcon() {
        if (hasPoint() && icons.isNotEmpty()) {
            marker?.setIcon(icons[0])
        }
    }

    /**
     * Produces 82 frames: 16 growth frames with percent 0/15 to 15/15, then 15 info frames plus 51
     * copies of one full-width info frame that take the place of step 10. The copies share a
     * single descriptor and hold that frame on screen longer.
     */
    fun buildIcons() {
        if (hasPoint()) {
            icons.clear()
            val point = point!!
            // Measures markerWidth before any frame is rendered, because MarkerViews reads it when
            // constructed.
            inflateInfoView(point)

            for (i in 0..15) {
                icons.add(BitmapDescriptorFactory.fromBitmap(renderIcon((i * 1.0 / 15).toFloat())))
            }

            for (i in 0..15) {
                if (i == 10) {
                    val bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(renderInfoIcon(1f))
                    for (j in 0..50) {
                        icons.add(bitmapDescriptor)
                    }
                } else {
                    icons.add(BitmapDescriptorFactory.fromBitmap(renderInfoIcon((i * 1.0 / 15).toFloat())))
                }
            }
        }
    }

    fun hasPoint() = point != null

    private fun inflateInfoView(point: TracePoint) {
        // After the first build, views is already set by the rendered frames and markerWidth is
        // non-zero, so the measurement runs only once.
        if (markerWidth == 0 || views == null) {
            val inflate = LayoutInflater.from(context).inflate(R.layout.vyg__route_video_share_alt_marker, null)
            inflate.findViewById<LinearLayout>(R.id.infoLayout).visibility = View.VISIBLE
            // The city name is cut to at most 5 characters, so "Chengdu" becomes "Chengd"…
            // actually "Cheng", and a null or empty name leaves the label blank.
            val cityName = point.cityName?.substring(0, point.cityName.length.coerceAtMost(5))
            if (StringUtils.isNotEmpty(cityName)) {
                inflate.findViewById<TextView>(R.id.cityTv).text = "$cityName · "
            } else {
                inflate.findViewById<TextView>(R.id.cityTv).text = ""
            }
            inflate.findViewById<DigitFontTextView>(R.id.altTv).text = "${point.altitude}m"

            // Measuring with UNSPECIFIED gives the panel's natural width from its text, and
            // markerWidth takes that width.
            inflate.findViewById<LinearLayout>(R.id.rightLayout).measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

            markerWidth = inflate.findViewById<LinearLayout>(R.id.rightLayout).measuredWidth
            views = MarkerViews(inflate,
                    inflate.findViewById<ImageView>(R.id.lineIv),
                    inflate.findViewById<ImageView>(R.id.topIv),
                    inflate.findViewById<Space>(R.id.leftLayout),
                    inflate.findViewById<LinearLayout>(R.id.rightLayout))
        }
    }

    /**
     * Example: percent 0.5 gives a stem of 16.5dp plus 21dp and a cap of 7dp plus 21dp square,
     * with the info panel hidden.
     */
    private fun renderIcon(percent: Float): Bitmap {
        val inflate = LayoutInflater.from(context).inflate(R.layout.vyg__route_video_share_alt_marker, null)
        inflate.findViewById<LinearLayout>(R.id.infoLayout).visibility = View.GONE
        views = MarkerViews(inflate,
                inflate.findViewById<ImageView>(R.id.lineIv),
                inflate.findViewById<ImageView>(R.id.topIv),
                inflate.findViewById<Space>(R.id.leftLayout),
                inflate.findViewById<LinearLayout>(R.id.rightLayout))
        views!!.setLineHeight((maxLineHeight * percent).toInt())
        views!!.setTopSize((maxWidth * percent).toInt())
        return captureView(views!!.root)
    }

    /**
     * The stem and cap are always at full size here; only the side spacers grow, each by
     * markerWidth times percent plus 18dp.
     */
    private fun renderInfoIcon(percent: Float): Bitmap {
        val inflate = LayoutInflater.from(context).inflate(R.layout.vyg__route_video_share_alt_marker, null)
        inflate.findViewById<LinearLayout>(R.id.infoLayout).visibility = View.VISIBLE
        val cityName = point?.cityName?.substring(0, point!!.cityName!!.length.coerceAtMost(5))
        if (StringUtils.isNotEmpty(cityName)) {
            inflate.findViewById<TextView>(R.id.cityTv).text = "$cityName · "
        } else {
            inflate.findViewById<TextView>(R.id.cityTv).text = ""
        }
        inflate.findViewById<DigitFontTextView>(R.id.altTv).text = "${point!!.altitude}m"

        views = MarkerViews(inflate,
                inflate.findViewById<ImageView>(R.id.lineIv),
                inflate.findViewById<ImageView>(R.id.topIv),
                inflate.findViewById<Space>(R.id.leftLayout),
                inflate.findViewById<LinearLayout>(R.id.rightLayout))
        views!!.setLineHeight((maxLineHeight * 1).toInt())
        views!!.setTopSize((maxWidth * 1).toInt())
        views!!.setSideWidth(((markerWidth * percent).toInt()))
        return captureView(views!!.root)
    }

    private fun captureView(view: View): Bitmap {
        view.isDrawingCacheEnabled = true
        // Drops any stale cache so the bitmap reflects the sizes set just before this call.
        view.destroyDrawingCache()

        //测量视图的宽高
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        //把测量好的大小分给视图
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        // Copying gives a bitmap that does not depend on the view's drawing cache.
        return view.drawingCache.copy(Bitmap.Config.ARGB_8888, false)
    }

    /**
     * Wraps one inflated layout and sets its content width to twice markerWidth at construction,
     * so the side spacers can grow within that width.
     */
    inner class MarkerViews(val root: View, private val lineView: View, private val topView: View, private val leftView: View, private val rightView: View) {
        init {
            root.findViewById<LinearLayout>(R.id.contentLayout).layoutParams.width = markerWidth * 2
        }

        /**
         * The argument is in pixels despite its name, and a fixed 21dp base is always added.
         */
        fun setLineHeight(dputs: Int) {
            val height = dputs + DisplayUtils.dpToPx(21f)
            lineView.layoutParams.height = height
        }

        fun setTopSize(dp: Int) {
            topView.layoutParams.width = dp + DisplayUtils.dpToPx(21f)
            topView.layoutParams.height = dp + DisplayUtils.dpToPx(21f)
        }

        fun setSideWidth(dp: Int) {
            leftView.layoutParams.width = dp + DisplayUtils.dpToPx(18f)
            rightView.layoutParams.width = dp + DisplayUtils.dpToPx(18f)
        }
    }

    /**
     * index is compared with a playback position in isAtAltitude; latitude and longitude place the
     * marker.
     */
    class TracePoint(val index: Int,
                     val altitude: Int,
                     val longitude: Double,
                     val latitude: Double,
                     val cityName: String?)
}
