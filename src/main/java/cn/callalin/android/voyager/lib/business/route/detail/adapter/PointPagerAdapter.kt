/*
 * Builds ViewPager pages for route points, one page per point. The constructor copies the given
 * list and drops every point whose style is not picture, audio, text or video. Each page shows an
 * icon, a description, distance and altitude, and the save time. Each page view is added to the
 * container and returned as its own key, so isViewFromObject compares the view with that key and
 * destroyItem removes the same view. Tapping a page opens that point's detail, and getPoint
 * indexes the filtered list, so callers must pass pager positions and not positions in the
 * original list.
 */
package cn.callalin.android.voyager.lib.business.route.detail.adapter

import android.support.v4.view.PagerAdapter
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.message.view.RoundedImageView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.route.RouteMediaHelper
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.location.LocationUtils
import cn.callalin.android.voyager.lib.framework.location.LocationService
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.util.DateUtils
import com.amap.api.maps.model.LatLng

class PointPagerAdapter(dataList: List<VygPoint>) : PagerAdapter() {

    /**
     * Filtered copy of the constructor list; the caller's list is never modified.
     */
    private val points: MutableList<VygPoint> = mutableListOf()

    init {
        points.addAll(dataList)
        // An explicit iterator lets points be removed during traversal without a
        // ConcurrentModificationException.
        val iterator = points.iterator()
        while (iterator.hasNext()) {
            val point = iterator.next()
            if (point.style != VygPoint.TYPE_PIC && point.style != VygPoint.TYPE_AUDIO && point.style != VygPoint.TYPE_TEXT && point.style != VygPoint.TYPE_VIDEO) {
                iterator.remove()
            }
        }
    }

    /**
     * Index refers to the filtered list; an out-of-range index throws IndexOutOfBoundsException.
     */
    fun getPoint(index: Int): VygPoint {
        return points[index]
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = View.inflate(container.context, R.layout.vyg__route_point_item, null)
        val point = points[position]
        val videoPlayIv = view.findViewById<ImageView>(R.id.videoPlayIv)
        // Hidden by default and shown again only in the video branch, so other styles never show
        // the play overlay.
        videoPlayIv.visibility = View.GONE
        // Audio and text points use fixed drawables, while picture and video points load their
        // cover images.
        if (point.style == VygPoint.TYPE_AUDIO) {
            AsImage.ofBitmap(R.drawable.vyg__route_icon_audio_bg)
                    .setPlaceholder(R.color.vyg__image_default)
                    .into(view.findViewById<RoundedImageView>(R.id.pointIconIv))
        } else if (point.style == VygPoint.TYPE_TEXT) {
            AsImage.ofBitmap(R.drawable.vyg__point_icon_text1)
                    .setPlaceholder(R.color.vyg__image_default)
                    .into(view.findViewById<RoundedImageView>(R.id.pointIconIv))
        } else if (point.style == VygPoint.TYPE_PIC) {
            RouteMediaHelper.loadImage(view.findViewById<RoundedImageView>(R.id.pointIconIv), R.color.vyg__image_default, point.photoCover)
        } else if (point.style == VygPoint.TYPE_VIDEO) {
            videoPlayIv.visibility = View.VISIBLE
            RouteMediaHelper.loadImage(view.findViewById<RoundedImageView>(R.id.pointIconIv), R.color.vyg__image_default, point.videoCover)
        }

        // 设置坐标
        var description = point.description
        // Fallback order for the label: description, then address, then formatted coordinates.
        if (TextUtils.isEmpty(description))
            description = point.address
        if (TextUtils.isEmpty(description)) {
            // Zero counts as north or east. For example, lat -31.5 and lng 121.25 become
            // "S31.500000° E121.250000°".
            description = if (point.lat >= 0)
                String.format("N%.6f°", point.lat)
            else
                String.format("S%.6f°", Math.abs(point.lat))
            description += " "
            description += if (point.lng >= 0)
                String.format("E%.6f°", point.lng)
            else
                String.format("W%.6f°", Math.abs(point.lng))
        }
        view.findViewById<TextView>(R.id.pointDescTv).text = description

        // 设置距离
        val locationManager = LocationService.getInstance()
        val mvLocation = locationManager.getLastLocation()
        // Without a last known location the distance is shown as 0.00km, but the altitude is still
        // shown.
        if (mvLocation == null) {
            view.findViewById<TextView>(R.id.pointInfoTv).text = String.format("距离 %.2fkm · 海拔 %.0fm", 0.0f, point.alt)
        } else {
            // The result goes straight into the km field, and altitude is rounded to whole metres
            // by %.0f.
            val distance = LocationUtils.greatCircleDistance(LatLng(mvLocation.lat, mvLocation.lng), LatLng(point.lat, point.lng))
            view.findViewById<TextView>(R.id.pointInfoTv).text = String.format("距离 %.2fkm · 海拔 %.0fm", distance, point.alt)
        }

        // 设置时间
        val pointTimeTv = view.findViewById<TextView>(R.id.pointTimeTv)
        pointTimeTv.text = DateUtils.formatDateTime(point.saveTime)
        // The view must be in the container before it is returned, because the returned object is
        // also the page key.
        container.addView(view)
        // Each listener holds the point captured for this page.
        view.setOnClickListener(PointClickListener(point))
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The object is the view returned by instantiateItem for this position.
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        // points is created non-null, so this gives 0 for an empty list and points.size otherwise.
        return if (CollectionUtils.isEmpty(points)) 0 else points.size
    }

    private class PointClickListener(private val point: VygPoint) : View.OnClickListener {

        override fun onClick(v: View) {
            Navigator.openPointDetail(point.pid, point.localId)
        }
    }

}
