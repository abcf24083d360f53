/*
 * Builds and fills one route row for the place detail header. The constructor inflates the row,
 * and bind writes the cover, selection flag, title, author, stats line and start and end cities
 * from a VygRoute. It then makes the row open that route's detail on tap. The caller must add
 * itemView to the container itself.
 */
package cn.callalin.android.voyager.lib.business.place.detail.item.header

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.image.loader.ImageLoader
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.util.DateUtils

class RouteLinkViewHolder(container: ViewGroup) {
    /**
     * attachToRoot is false, so the container's layout params apply but adding the view is left to
     * the caller.
     */
    val itemView = LayoutInflater.from(container.context).inflate(R.layout.vyg__place_link_route_item, container, false)

    fun bind(route: VygRoute) {
        AsImage.ofBitmap(route.cover).setPlaceholder(R.color.vyg__image_default).into(itemView.findViewById(R.id.imgRouteCover))
        if (route.selection) {
            itemView.findViewById<ImageView>(R.id.imgFlag).visibility = View.VISIBLE
        } else {
            itemView.findViewById<ImageView>(R.id.imgFlag).visibility = View.GONE
        }
        itemView.findViewById<TextView>(R.id.tvRouteTitle).text = route.title

        bindUser(route)
        bindInfo(route)
        bindAddress(route)

        itemView.setOnClickListener {
            Navigator.openRouteDetail(route.rid, route.localId)
        }
    }

    private fun bindUser(route: VygRoute) {
        // With a null user the avatar and nickname views are not written and keep what they showed
        // before, while the date is always set.
        route.user?.let {
            ImageLoader.load(itemView.findViewById(R.id.imgUserAvatar), it.avatar, R.drawable.vyg__user_avatar_default, R.drawable.vyg__user_avatar_default, null)
            itemView.findViewById<TextView>(R.id.tvRouteUserName).text = it.nickName
        }
        itemView.findViewById<TextView>(R.id.tvRouteTime).text = DateUtils.formatDate(route.createTime, "yyyy.MM.dd")
    }

    private fun bindInfo(route: VygRoute) {
        // Distance is divided by 1000 and shown with two decimals, so 1500 becomes "1.50".
        val km = String.format("%.2f", route.distance.toDouble() / 1000.0f)
        val sb = StringBuilder().apply {
            append("里程${km}km")
            val duration = route.recordTime
            // recordTime is used when it is positive and route.duration is the fallback. When both
            // are 0 or less, the duration part is left out.
            when {
                duration > 0 -> {
                    append("   |   ").append("时长${DateUtils.formatDuration(duration, true)}")
                }
                route.duration > 0 -> {
                    append("   |   ").append("时长${DateUtils.formatDuration(route.duration, true)}")
                }
            }
            // The check truncates, so a maxAlt of 0.7 is hidden even though Math.round would print
            // 1.
            if (route.maxAlt.toInt() > 0) {
                append("   |   ").append("最高海拔${Math.round(route.maxAlt)}m")
            }
        }
        itemView.findViewById<TextView>(R.id.tvRouteInfo).text = sb
    }

    private fun bindAddress(route: VygRoute) {
        // Both cities must be non-empty. If either is missing, the whole address row is hidden
        // rather than shown half filled.
        if (StringUtils.isNotEmpty(route.startCity) && StringUtils.isNotEmpty(route.endCity)) {
            itemView.findViewById<LinearLayout>(R.id.addressLayout).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.startAddress).text = route.startCity
            itemView.findViewById<TextView>(R.id.endAddress).text = route.endCity
        } else {
            itemView.findViewById<LinearLayout>(R.id.addressLayout).visibility = View.GONE
        }
    }
}
