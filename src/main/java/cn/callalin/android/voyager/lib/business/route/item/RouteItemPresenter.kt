/*
 * Fills one recycled route row from a MyRouteItemViewModel, using the shared RouteItemParams to
 * decide what is shown. bind runs the helpers for cover and description, user row, right-hand
 * action, type badge and privacy icon, then attaches the click callbacks. Each helper sets
 * visibility or content in both of its branches, so a reused row shows nothing left over from the
 * route it displayed before. Every lookup goes through findViewById on the holder's itemView.
 */
package cn.callalin.android.voyager.lib.business.route.item

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.image.loader.ImageLoader
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.route.RouteMediaHelper
import cn.callalin.android.voyager.lib.business.ucenter.item.route.MyRouteItemViewModel
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus
import cn.callalin.android.voyager.lib.util.DateUtils

class RouteItemPresenter(itemView: RouteItemHolder, val params: RouteItemParams) :
    BaseItemPresenter<RouteItemHolder, MyRouteItemViewModel>(itemView) {

    override fun bind(viewModel: MyRouteItemViewModel, position: Int) {
        super.bind(viewModel, position)
        val route = viewModel.vygRoute
        bindCover(route)
        bindUserInfo(route)
        bindRightFunction(route)
        bindRouteType(route)
        bindSecretIcon(route)

        //点击事件
        params.getOnClick()?.let { onClick -> ui.itemView.setOnClickListener { onClick(route, position) } }
        params.getOnLongClick()?.let { onLongClick ->
            ui.itemView.setOnLongClickListener {
                onLongClick(route, position)
                // Returning true consumes the long press, so the normal click listener does not
                // also fire.
                return@setOnLongClickListener true
            }
        }
    }

    private fun bindCover(route: VygRoute) {
        ui.itemView.apply {
            RouteMediaHelper.loadImage(
                findViewById(R.id.routeCoverIv),
                R.drawable.vyg__route_cover_default,
                route.cover
            )
            findViewById<TextView>(R.id.routeNameTv).text = route.title

            if (params.isShowDesc()) {
                // Distance is divided by 1000 and labelled km, so 12340 becomes "12.34km".
                val distanceString = String.format("%.2fkm", route.distance.toFloat() / 1000f)
                val desc = StringBuilder(distanceString)

                // The date is added only for a positive createTime. The else branch below formats
                // createTime even when it is not positive.
                if (route.createTime > 0) {
                    val timeString =
                        DateUtils.formatDate(route.createTime, "yyyy.MM.dd")
                    desc.append(" | ").append(timeString)
                }
                // A stored count of 0 falls back to the size of the points list. For example,
                // pointCount 0 with 5 points appends " | 5个点". If both are empty, the segment is
                // left out.
                var pointCount = route.pointCount
                if (pointCount == 0L && CollectionUtils.isNotEmpty(route.points)) {
                    pointCount = route.points.size.toLong()
                }
                if (pointCount > 0) {
                    desc.append(" | ").append(pointCount).append("个点")
                }

                // The result has the form distance, then date, then point count, with " | "
                // between the parts that are present.
                findViewById<TextView>(R.id.routeDescTv).text = desc.toString()
            } else {
                val timeString = DateUtils.formatDate(route.createTime, "yyyy.MM.dd")
                findViewById<TextView>(R.id.routeDescTv).text = timeString
            }

        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindUserInfo(route: VygRoute) {
        ui.itemView.apply {
            // The user row and routeExtraTv are mutually exclusive. Avatar and name fall back to
            // defaults when the route has no user.
            if (params.isShowUser()) {
                findViewById<LinearLayout>(R.id.userInfoLl).visibility = View.VISIBLE
                findViewById<TextView>(R.id.routeExtraTv).visibility = View.GONE

                ImageLoader.displayImage(
                    findViewById<ImageView>(R.id.userAvatarIv),
                    route.user?.avatar,
                    R.drawable.vyg__user_avatar_default,
                    R.drawable.vyg__user_avatar_default,
                    null
                )

                findViewById<TextView>(R.id.userNameTv).text = route.user?.nickName
            } else {
                findViewById<LinearLayout>(R.id.userInfoLl).visibility = View.GONE
                findViewById<TextView>(R.id.routeExtraTv).visibility = View.VISIBLE

                // Here the point count comes first: 3 points and distance 1500 give "3个点 |
                // 1.50km", and zero points give just "1.50km".
                val distanceString =
                    String.format("%.2fkm", route.distance.toFloat() / 1000f)

                // Uses the same fallback to the points list size as bindCover.
                var pointCount = route.pointCount
                if (pointCount == 0L && CollectionUtils.isNotEmpty(route.points)) {
                    pointCount = route.points.size.toLong()
                }
                if (pointCount > 0) {
                    findViewById<TextView>(R.id.routeExtraTv).text =
                        pointCount.toString() + "个点 | " + distanceString
                } else {
                    findViewById<TextView>(R.id.routeExtraTv).text = distanceString
                }
            }
        }
    }

    private fun bindRightFunction(route: VygRoute) {
        ui.itemView.apply {
            // If any one of the three options is missing, the divider and the action area are both
            // hidden.
            if (params.getRightIconRes() != null &&
                params.getRightText() != null &&
                params.getOnRightClick() != null
            ) {
                // This compares the configured label as a literal string. When it matches and the
                // route is being traced, the label changes to a status text and the area stops
                // reacting to taps.
                if (params.getRightText() == "循迹" && route.isTrace) {
                    findViewById<View>(R.id.divider).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.rightFunctionLl).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.rightFunctionTv).text = "循迹中..."
                    findViewById<ImageView>(R.id.rightFunctionIv).setImageResource(
                        params.getRightIconRes()!!
                    )
                    // Clears any listener set on this recycled view by an earlier bind.
                    findViewById<LinearLayout>(R.id.rightFunctionLl).setOnClickListener(null)
                } else {
                    findViewById<View>(R.id.divider).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.rightFunctionLl).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.rightFunctionTv).text = params.getRightText()
                    findViewById<ImageView>(R.id.rightFunctionIv).setImageResource(
                        params.getRightIconRes()!!
                    )
                    findViewById<LinearLayout>(R.id.rightFunctionLl).setOnClickListener {
                        // The click reads the callback from params when tapped, not when bound.
                        params.getOnRightClick()?.let { it(route) }
                    }
                }

            } else {
                findViewById<View>(R.id.divider).visibility = View.GONE
                findViewById<LinearLayout>(R.id.rightFunctionLl).visibility = View.GONE
            }
        }
    }

    private fun bindRouteType(route: VygRoute) {
        ui.itemView.apply {
            // The badge is made visible first, because a recycled row may have been hidden before.
            // Branches below hide it again when no label applies.
            findViewById<TextView>(R.id.routeTypeTv).visibility = View.VISIBLE
            if (params.getType() == 1) {
                // The checks run in order, so a clip-sourced route only gets "截取" if neither of
                // the first two type and source pairs matched.
                if (route.type == VygRoute.TYPE_RECORD && route.sourceType == VygRoute.SOURCE_TYPE_IMPORT) {
                    findViewById<TextView>(R.id.routeTypeTv).text = "导入"
                    findViewById<TextView>(R.id.routeTypeTv).setBackgroundResource(R.drawable.vyg__shape_166df0_rbr18)
                } else if (route.type == VygRoute.TYPE_PLAN && route.sourceType == VygRoute.SOURCE_TYPE_RECORD) {
                    findViewById<TextView>(R.id.routeTypeTv).text = "规划"
                    findViewById<TextView>(R.id.routeTypeTv).setBackgroundResource(R.drawable.vyg__shape_ff2b00_rbr18)
                } else if (route.sourceType == VygRoute.SOURCE_TYPE_CLIP) {
                    findViewById<TextView>(R.id.routeTypeTv).text = "截取"
                    findViewById<TextView>(R.id.routeTypeTv).setBackgroundResource(R.drawable.vyg__shape_ff2b00_rbr18)
                } else {
                    findViewById<TextView>(R.id.routeTypeTv).visibility = View.GONE
                }
            } else if (params.getType() == 2) {
                // A rid of 0 counts as not downloaded whatever downloadStatus says. Otherwise,
                // only TaskStatus.Complete shows the downloaded label.
                if (route.rid == 0L) {
                    findViewById<TextView>(R.id.routeTypeTv).text = "未下载"
                    findViewById<TextView>(R.id.routeTypeTv).setBackgroundResource(R.drawable.vyg__shape_ff2b00_rbr18)
                } else {
                    if (route.downloadStatus == TaskStatus.Complete) {
                        findViewById<TextView>(R.id.routeTypeTv).text = "已下载"
                        findViewById<TextView>(R.id.routeTypeTv).setBackgroundResource(R.drawable.vyg__shape_166df0_rbr18)
                    } else {
                        findViewById<TextView>(R.id.routeTypeTv).text = "未下载"
                        findViewById<TextView>(R.id.routeTypeTv).setBackgroundResource(R.drawable.vyg__shape_ff2b00_rbr18)
                    }
                }
            } else {
                findViewById<TextView>(R.id.routeTypeTv).visibility = View.GONE
            }
        }
    }

    private fun bindSecretIcon(route: VygRoute) {
        ui.itemView.apply {
            // The icon appears only when the option is on and the route is not open.
            if (params.isShowSecret() && !route.open) {
                findViewById<ImageView>(R.id.routeSecretIv).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.routeSecretIv).visibility = View.GONE
            }
        }
    }

}
