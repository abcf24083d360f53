/*
 * Fills one route card in a list from the route held by a RouteListItemViewModel: author name and
 * avatar, title, end date, cover image, a start-to-end city line and a summary of distance,
 * duration and top altitude. bind lets the base presenter run first, then looks up each view by id
 * and overwrites it, so a recycled card never keeps text or images from the route it showed
 * before. Tapping the card opens that route's detail screen by its rid and localId.
 */
package cn.callalin.android.voyager.lib.business.route.list.item.status

import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.route.RouteMediaHelper
import cn.callalin.android.voyager.lib.business.route.list.item.download.RouteListItem
import cn.callalin.android.voyager.lib.business.route.list.item.viewmodel.RouteListItemViewModel
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.framework.widget.CenteredImageSpan
import cn.callalin.android.voyager.lib.framework.widget.ScaleImageView
import cn.callalin.android.voyager.lib.util.DateUtils
import cn.callalin.android.voyager.lib.util.DisplayUtils

class RouteCardPresenter(ui: RouteListItem) : BaseItemPresenter<RouteListItem, RouteListItemViewModel>(ui) {
    override fun bind(viewModel: RouteListItemViewModel, position: Int) {
        super.bind(viewModel, position)
        val routeInfo = viewModel.routeInfo
        view.itemView.findViewById<TextView>(R.id.nameTv).setText(routeInfo.user.nickName)
        view.itemView.findViewById<TextView>(R.id.titleTv).setText(routeInfo.title)
        // Dates use the yyyy.MM.dd pattern; an endTime of zero or less shows the placeholder text
        // instead.
        view.itemView.findViewById<TextView>(R.id.timeTv).setText(
                if (routeInfo.endTime > 0) DateUtils.formatDate(routeInfo.endTime, "yyyy.MM.dd") else "暂无时间")
        bindDescription(routeInfo)

        RouteMediaHelper.loadImage(view.itemView.findViewById<ScaleImageView>(R.id.coverIv),
                R.color.vyg__image_default, routeInfo.cover)
        AsImage.ofBitmap(routeInfo.user.avatar)
                .setRadius(DisplayUtils.dpToPx(45f)).setPlaceholder(R.drawable.vyg__user_avatar_default).into(view.itemView.findViewById<ImageView>(R.id.avatarIv))

        // The address line is hidden only when both cities are empty; with one city, or two cities
        // equal when case is ignored, a single name is shown.
        if (StringUtils.isEmpty(routeInfo.startCity) && StringUtils.isEmpty(routeInfo.endCity)) {
            view.itemView.findViewById<TextView>(R.id.addressTv).setVisibility(View.GONE)
        } else {
            view.itemView.findViewById<TextView>(R.id.addressTv).setVisibility(View.VISIBLE)

            if (StringUtils.isEmpty(routeInfo.startCity)) {
                view.itemView.findViewById<TextView>(R.id.addressTv).setText(routeInfo.endCity)
            } else if (StringUtils.isEmpty(routeInfo.endCity)) {
                view.itemView.findViewById<TextView>(R.id.addressTv).setText(routeInfo.startCity)
            } else if (routeInfo.startCity.equals(routeInfo.endCity, ignoreCase = true)) {
                view.itemView.findViewById<TextView>(R.id.addressTv).setText(routeInfo.startCity)
            } else {
                // Five spaces separate the cities and the span puts the direction icon on the
                // middle one: for a two-character start city the spaces sit at indexes 2 to 6 and
                // the span covers 4 to 5.
                val spannableString = SpannableString(routeInfo.startCity + "     " + routeInfo.endCity)
                spannableString.setSpan(CenteredImageSpan(context, R.drawable.vyg__route_icon_direction),
                        routeInfo.startCity.length + 2, routeInfo.startCity.length + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                view.itemView.findViewById<TextView>(R.id.addressTv).setText(spannableString)
            }
        }
        // A new listener is set on every bind and captures this route, so a recycled card opens
        // the route it currently shows.
        view.itemView.setOnClickListener(RouteCardOpenClickListener(routeInfo))
    }

    private fun bindDescription(route: VygRoute) {
        // distance is in metres and is shown in km with two decimals in the default locale, e.g.
        // 12345 becomes 12.35.
        val distance = String.format("%.2f", route.distance * 1.0 / 1000f)
        val sb = StringBuilder()
        sb.append("里程" + distance + "km")

        // recordTime takes priority over duration; if neither is positive, the duration part is
        // left out.
        if (route.recordTime > 0) {
            sb.append("   |   ").append("时长" + DateUtils.formatDuration(route.recordTime, true))
        } else if (route.duration > 0) {
            sb.append("   |   ").append("时长" + DateUtils.formatDuration(route.duration, true))
        }
        // The check truncates but the label rounds, so 0.7 m is not shown while 1.6 m shows as 2m.
        if (route.maxAlt.toInt() > 0) {
            sb.append("   |   ").append(("最高海拔" + Math.round(route.maxAlt) + "m"))
        }
        val textView = view.itemView.findViewById<TextView>(R.id.descTv)
        textView.setText(sb)
    }

    class RouteCardOpenClickListener(private val route: VygRoute) : View.OnClickListener {
        override fun onClick(view: View) {
            Navigator.openRouteDetail(route.rid, route.localId)
        }

    }
}
