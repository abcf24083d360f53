/*
 * Makes a route public before handing it to a caller's success callback. An already-open route
 * goes straight to `successAction`; otherwise a `PermissionPopup` asks the user to confirm. On
 * confirmation, and only with a network connection, a loading-dialog task sets the open flag
 * through `RouteApi`. On success it also updates the local database copy and posts a
 * `RouteCancelEvent`. Both outcomes are reported by posting `successAction` or `failedAction`
 * through `MainThreadUtils`.
 */
package cn.callalin.android.voyager.lib.framework.share

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.MainThreadUtils
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.voyager.lib.business.route.detail.api.RouteApi
import cn.callalin.android.voyager.lib.business.route.detail.permission.PermissionPopup
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao
import cn.callalin.android.voyager.lib.framework.dialog.LoadingDialogManager
import cn.callalin.android.voyager.lib.framework.event.RouteCancelEvent
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.util.ToastUtils
import de.greenrobot.event.EventBus

object RouteOpener {

    @JvmStatic
    fun openRoute(
        route: VygRoute,
        successAction: (VygRoute) -> Unit,
        failedAction: () -> Unit,
        title: String? = null,
        content: String? = null,
        tip: String? = "将路线设置为公开后，才能分享") {
        // An open route skips the popup and the API entirely, and `successAction` runs
        // synchronously on the caller's thread.
        if (route.open) {
            successAction(route)
            return
        }

        val permissionPopup = PermissionPopup()
        permissionPopup.setListener(object : PermissionPopup.PermissionSetListener {
            override fun onConfirm(isConfirm: Boolean) {
                if (isConfirm) {
                    // Without a network connection only a toast is shown, and neither callback
                    // fires.
                    if (!NetworkUtils.isNetworkConnected()) {
                        ToastUtils.showToast("请先打开网络或数据")
                        return
                    }

                    LoadingDialogManager(CallalinConfig.getCurrentActivity()).show(object : LoadingDialogManager.Task {
                        override fun run() {
                            try {
                                // The flag is flipped before the request so the API receives true;
                                // both failure paths below put it back to false, so the route
                                // object stays open only on success.
                                route.open = true
                                val ok = RouteApi().setRouteOpen(route.rid, route.open)
                                if (ok) {
                                    // Only routes with a positive `localId` are updated in
                                    // `RouteDao` and announced on `EventBus`; other routes skip
                                    // straight to the callback.
                                    if (route.localId > 0) {
                                        RouteDao.getInstance().updateOpenState(route.localId, route.open)
                                        EventBus.getDefault().post(RouteCancelEvent(route))
                                    }
                                    MainThreadUtils.post { successAction(route) }
                                } else {
                                    route.open = false
                                    MainThreadUtils.post { failedAction() }
                                }
                            } catch (e: Exception) {
                                route.open = false
                                MainThreadUtils.post { failedAction() }
                            }
                        }
                    }, "正在更新路线状态")

                } else {
                    // Declining shows `tip` and fires neither callback.
                    ToastUtils.showToast(tip)
                }
            }

            // Cancelling the popup leaves the route untouched and invokes neither callback.
            override fun onCancel() {

            }
        })
        permissionPopup.show(title, content)
    }
}
