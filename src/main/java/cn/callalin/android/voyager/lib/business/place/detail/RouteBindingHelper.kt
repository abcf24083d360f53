/*
 * Decides whether a route may be linked to a place, and calls success only when it can be. A
 * public route goes straight to a nearness check against the place location. A private route first
 * shows a permission popup, and only after the user confirms is it made public through
 * tryOpenRoute before the same check runs. Each failure ends in a toast and skips success.
 */
package cn.callalin.android.voyager.lib.business.place.detail

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.voyager.lib.business.route.detail.api.RouteApi
import cn.callalin.android.voyager.lib.business.route.detail.permission.PermissionPopup
import cn.callalin.android.voyager.lib.business.route.RouteUtils
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao
import cn.callalin.android.voyager.lib.framework.dialog.LoadingDialogManager
import cn.callalin.android.voyager.lib.framework.event.RouteCancelEvent
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.util.ToastUtils
import com.amap.api.maps.model.LatLng
import de.greenrobot.event.EventBus

class RouteBindingHelper {
    fun bindRouteToPlace(route: VygRoute, latLng: LatLng?, success: (VygRoute) -> Unit) {
        if (route.open) {
            // The check runs as the task of a loading dialog that is bound to the current
            // activity.
            LoadingDialogManager(CallalinConfig.getCurrentActivity()).show(object : LoadingDialogManager.Task {
                override fun run() {
                    if (latLng != null) {
                        // The threshold 5000 is passed unchanged to RouteUtils.isNearRoute. A null
                        // latLng means there is no place location, so no check is possible.
                        if (RouteUtils.isNearRoute(route, latLng.latitude, latLng.longitude, 5000)) {
                            success(route)
                        } else {
                            ToastUtils.showToast("该路线不在场地附近，无法关联")
                        }
                    } else {
                        ToastUtils.showToast("没有训练场的位置信息，无法判断")
                    }
                }
            }, "正在判断路线是否在场地附近")
        } else {
            val popup = PermissionPopup().apply {
                setTitle("私密路线无法关联")
                setListener(object : PermissionPopup.PermissionSetListener {
                    override fun onConfirm(isSelectYour: Boolean) {
                        // Only a confirm with isSelectYour true goes on; otherwise the route stays
                        // private and nothing happens.
                        if (!isSelectYour) return
                        LoadingDialogManager(CallalinConfig.getCurrentActivity()).show(object : LoadingDialogManager.Task {
                            override fun run() {
                                if (tryOpenRoute(route)) {
                                    if (latLng != null) {
                                        if (RouteUtils.isNearRoute(route, latLng.latitude, latLng.longitude, 5000)) {
                                            success(route)
                                        } else {
                                            ToastUtils.showToast("该路线不在场地附近，无法关联")
                                        }
                                    } else {
                                        ToastUtils.showToast("没有训练场的位置信息，无法判断")
                                    }
                                } else {
                                    ToastUtils.showToast("公开路线失败，再试一次吧~")
                                }
                            }
                        }, "正在判断路线是否在场地附近")
                    }

                    // Cancelling leaves the route private and never calls success.
                    override fun onCancel() {

                    }
                })
            }
            popup.show("私密路线无法关联", "更改为公开路线")
        }
    }

    /**
     * Returns true only when the server call reports success and the local follow-up finishes
     * without throwing. In every other case route.open is set back to false.
     */
    private fun tryOpenRoute(route: VygRoute): Boolean {
        return try {
            // Set before the request so that the local row update and the event below see the
            // route as open.
            route.open = true
            if (RouteApi().setRouteOpen(route.rid, true)) {
                // A localId of 0 or less means there is no local row, so the database update and
                // RouteCancelEvent are skipped.
                if (route.localId > 0) {
                    RouteDao.getInstance().updateOpenState(route.localId, route.open)
                    EventBus.getDefault().post(RouteCancelEvent(route))
                }
            } else {
                route.open = false
                return false
            }
            true
        } catch (e: Exception) {
            route.open = false
            false
        }
    }
}
