/*
 * Builds the marker icon for a route's start or end point: a layout with one image and four title
 * slots around it. setMarker puts the icon and title in place and shows one slot, and the route
 * overlay then renders the view to a bitmap. Child views are looked up once by id and cached.
 */
package cn.callalin.android.voyager.lib.business.route.share.image.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.callalin.android.voyager.lib.R

class RouteEndMarkerView(context: Context?) : LinearLayout(context) {
    private val viewCache = HashMap<Int, View>()

    init {
        View.inflate(context, R.layout.vyg__route_image_end_marker, this)
        gravity = Gravity.CENTER_HORIZONTAL
        orientation = VERTICAL
    }

    /**
     * align：0 左，1 上，2 右，3 下
     */
    fun setMarker(resId: Int, title: String, align: Int) {
        findCachedView<ImageView>(R.id.markerIv).setBackgroundResource(resId)

        findCachedView<TextView>(R.id.leftTitleTv).text = title
        findCachedView<TextView>(R.id.topTitleTv).text = title
        findCachedView<TextView>(R.id.rightTitleTv).text = title
        findCachedView<TextView>(R.id.bottomTitleTv).text = title

        // Every slot gets the title, but only the slot matching align is made visible. A value
        // outside 0 to 3 leaves every slot's visibility unchanged.
        when (align) {
            0 -> findCachedView<TextView>(R.id.leftTitleTv).visibility = View.VISIBLE
            1 -> findCachedView<TextView>(R.id.topTitleTv).visibility = View.VISIBLE
            2 -> findCachedView<TextView>(R.id.rightTitleTv).visibility = View.VISIBLE
            3 -> findCachedView<TextView>(R.id.bottomTitleTv).visibility = View.VISIBLE
        }
    }

    /**
     * Keeps the first lookup for each id in viewCache. The cast is unchecked, so a wrong type
     * parameter fails only where the result is used.
     */
    fun <V : View> findCachedView(id: Int): V {
        return viewCache.getOrPut(id) { findViewById<View>(id) } as V
    }
}
