/*
 * Inflates one route list item and fills it from a VygRoute: cover, selection flag, title, author,
 * end date and a summary line of distance, duration and peak altitude. resetViews puts every field
 * back to its placeholder and drops both click listeners, so a reused item shows nothing from its
 * last route; bind then fills the fields again. A tap on the whole item opens the route detail,
 * and a tap on tvUserRoute starts tracing. Tracing runs as a LoadingDialogManager task that
 * refuses when a continue record exists, and otherwise reuses a locally stored route or downloads
 * the trace. The outcome reaches handleTraceResult through MainThreadUtils.post.
 */
package cn.callalin.android.voyager.lib.business.challenge.detail.item.presenter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.MainThreadUtils
import cn.callalin.android.image.loader.ImageLoader
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.home.controller.RouteTraceController
import cn.callalin.android.voyager.lib.business.route.RouteUtils
import cn.callalin.android.voyager.lib.business.trace.TraceEvent
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao
import cn.callalin.android.voyager.lib.framework.dialog.LoadingDialogManager
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.PageNavigator
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.util.DateUtils
import cn.callalin.android.voyager.lib.util.PrefsUtils
import cn.callalin.android.voyager.lib.util.ToastUtils
import de.greenrobot.event.EventBus

/**
 * 路线item的view控制器
 */
class RouteItemPresenter(container: ViewGroup) {
    /**
     * Inflated with attachToRoot false, so container only supplies layout params and the caller
     * must add itemView to a parent itself.
     */
    val itemView = LayoutInflater.from(container.context).inflate(R.layout.vyg__place_refer_route_item, container, false)!!

    /**
     * Call before bind on a reused item: bindUser leaves the avatar and name untouched when
     * route.user is null, so without this they would keep the previous route's values.
     */
    fun resetViews() {
        itemView.findViewById<ImageView>(R.id.imgRouteCover).setImageResource(0)
        itemView.findViewById<ImageView>(R.id.imgFlag).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.tvRouteTitle).text = ""
        // 设置用户头像和用户信息
        itemView.findViewById<ImageView>(R.id.imgUserAvatar).setImageResource(R.drawable.vyg__user_avatar_default)
        itemView.findViewById<TextView>(R.id.tvRouteUserName).text = ""
        // Same no-time text that bindUser shows when endTime is not positive.
        itemView.findViewById<TextView>(R.id.tvRouteTime).text = "暂无时间"
        itemView.findViewById<TextView>(R.id.tvRouteInfo).text = ""
        // Clearing both listeners keeps a reset item from acting on the route it was last bound
        // to.
        itemView.setOnClickListener(null)
        itemView.findViewById<TextView>(R.id.tvUserRoute).setOnClickListener(null)
    }

    fun bind(route: VygRoute) {
        AsImage.ofBitmap(route.cover).setPlaceholder(R.drawable.vyg__shape_ffffff_r1)
                .into(itemView.findViewById<ImageView>(R.id.imgRouteCover))
        if (route.selection) {
            itemView.findViewById<ImageView>(R.id.imgFlag).visibility = View.VISIBLE
        } else {
            itemView.findViewById<ImageView>(R.id.imgFlag).visibility = View.GONE
        }
        itemView.findViewById<TextView>(R.id.tvRouteTitle).text = route.title
        bindUser(route)
        bindDistanceInfo(route)
        itemView.setOnClickListener(RouteClickListener(route))
        itemView.findViewById<TextView>(R.id.tvUserRoute).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The activity is looked up when the tap happens, not when bind runs, so it is the
                // one in front at tap time.
                startTrace(CallalinConfig.getCurrentActivity(), route)
            }
        })
    }

    private fun bindUser(route: VygRoute) {
        val user = route.user
        if (user != null) {
            ImageLoader.displayImage(itemView.findViewById<ImageView>(R.id.imgUserAvatar), user.avatar, R.drawable.vyg__user_avatar_default, R.drawable.vyg__user_avatar_default, null)
            itemView.findViewById<TextView>(R.id.tvRouteUserName).text = user.nickName
        }
        // An endTime of zero or less counts as missing.
        if (route.endTime > 0) {
            itemView.findViewById<TextView>(R.id.tvRouteTime).text = DateUtils.formatDate(route.endTime, "yyyy.MM.dd")
        } else {
            itemView.findViewById<TextView>(R.id.tvRouteTime).text = "暂无时间"
        }
    }

    private fun bindDistanceInfo(route: VygRoute) {
        // Multiplying by 1.0 forces floating division before formatting, e.g. distance 12340 gives
        // "12.34" and then "12.34km". String.format uses the default locale, so the decimal
        // separator can be a comma.
        val distance = String.format("%.2f", route.distance * 1.0 / 1000.0f)
        val infoBuilder = StringBuilder().append("里程" + distance + "km")
        // recordTime wins over duration, and at most one duration segment is added; when both are
        // zero or less, no duration segment appears.
        if (route.recordTime > 0)
            infoBuilder.append("   |   ").append("时长" + DateUtils.formatDuration(route.recordTime, true))
        else if (route.duration > 0)
            infoBuilder.append("   |   ").append("时长" + DateUtils.formatDuration(route.duration, true))

        // The check truncates, so a maxAlt of 0.7 is hidden; shown values are rounded, e.g. 1234.6
        // gives "1235m".
        if (route.maxAlt.toInt() > 0) {
            infoBuilder.append("   |   ").append("最高海拔" + Math.round(route.maxAlt) + "m")
        }

        itemView.findViewById<TextView>(R.id.tvRouteInfo).text = infoBuilder
    }

    private fun startTrace(activity: Activity, route: VygRoute) {
        LoadingDialogManager(activity).show(object : LoadingDialogManager.Task {
            override fun run() {
                // A route with a server id and a non-empty set of continue view models is refused
                // before any download or database write.
                if (route.rid > 0 && CollectionUtils.isNotEmpty(RouteDao.getInstance().getContinueViewModels(route.rid))) {
                    ToastUtils.showToast("循迹失败，请先关闭续记")
                } else {
                    // With a local id, a stored copy is marked as traced with the current time and
                    // saved, with no download. If no copy is stored, the trace is downloaded only
                    // when rid is positive; otherwise the tap fails with a toast.
                    if (route.localId > 0) {
                        val routeEntity = RouteDao.getInstance().getRouteByLocalId(route.localId)
                        if (routeEntity == null) {
                            if (route.rid > 0) {
                                val result = RouteUtils.downloadTrace(route)
                                // isTrace is set from the download result before the main-thread
                                // post, so the route already carries the outcome when
                                // handleTraceResult runs.
                                route.isTrace = result

                                // On every path that reaches it, handleTraceResult runs through
                                // MainThreadUtils.post.
                                MainThreadUtils.post(object : Runnable {
                                    override fun run() {
                                        handleTraceResult(result, route)
                                    }
                                })
                            } else {
                                ToastUtils.showToast("循迹失败，再试一次吧～")
                            }
                        } else {
                            route.isTrace = true
                            route.traceTime = System.currentTimeMillis()
                            RouteDao.getInstance().updateRouteRecord(route)
                            MainThreadUtils.post(object : Runnable {
                                override fun run() {
                                    handleTraceResult(true, route)
                                }
                            })
                        }
                    } else {
                        // Without a local id the trace is downloaded whatever rid holds.
                        val result = RouteUtils.downloadTrace(route)
                        route.isTrace = result
                        MainThreadUtils.post(object : Runnable {
                            override fun run() {
                                handleTraceResult(result, route)
                            }
                        })
                    }
                }
            }
        }, "")
    }

    /**
     * On success it posts a TraceEvent, turns on the stored key_map_show_trace flag if the trace
     * layer is not already shown, and opens main tab index 2; on failure it only shows a toast.
     */
    private fun handleTraceResult(result: Boolean, route: VygRoute) {
        if (result) {
            EventBus.getDefault().post(TraceEvent(false, route))
            if (!RouteTraceController.isShowTrace()) {
                PrefsUtils.putBoolean("key_map_show_trace", true)
            }
            PageNavigator.openMainTab(2)
        } else {
            ToastUtils.showToast("操作失败")
        }
    }

    /**
     * Nested, not inner, so it keeps only the route and no reference to the presenter; it passes
     * both rid and localId to the detail page.
     */
    private class RouteClickListener(private val route: VygRoute) : View.OnClickListener {
        override fun onClick(v: View?) {
            Navigator.openRouteDetail(route.rid, route.localId)
        }
    }
}
