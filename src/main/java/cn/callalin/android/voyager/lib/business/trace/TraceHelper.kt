/*
 * Provides the trace-route helpers. checkTraceLimit either shows a choice dialog or goes straight
 * to adding. updateTraceState runs database work inside a loading dialog and reports the outcome
 * as a boolean. canTrace decides which branch that update takes: clearing the trace flag or
 * deleting the route.
 */
package cn.callalin.android.voyager.lib.business.trace

import android.content.Context
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao
import cn.callalin.android.voyager.lib.framework.dialog.CommonDialog
import cn.callalin.android.voyager.lib.framework.dialog.LoadingDialogManager
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus

object TraceHelper {
    // With five or more traced routes, asks whether to look at the list or add anyway
    @JvmStatic
    fun checkTraceLimit(context: Context, look: () -> Unit, add: () -> Unit) {
        // The list may be null, and a null list counts the same as fewer than five routes, so the
        // add callback runs at once.
        val traceRoutes = RouteDao.getInstance().allTraceViewModels
        if (traceRoutes != null && traceRoutes.size >= 5) {
            // The left button runs look and the right button runs add, so the caller decides what
            // each choice does.
            CommonDialog(context, CommonDialog.Params(
                    context.getString(R.string.vyg__trace_add_limit),
                    context.getString(R.string.vyg__trace_look_list),
                    context.getString(R.string.vyg__continue_add),
                    object : CommonDialog.ButtonListener() {
                        override fun onLeftClick() {
                            look()
                        }

                        override fun onRightClick() {
                            add()
                        }
                    }))
                    .show()
        } else {
            add()
        }
    }

    // Runs behind a loading dialog; the result is handed to the callback on the main thread
    @JvmStatic
    fun updateTraceState(route: VygRoute?, callback: (Boolean) -> Unit) {
        // A null route does nothing at all, and the callback is never invoked.
        if (route != null) {
            LoadingDialogManager(CallalinConfig.getCurrentActivity()).show(object : LoadingDialogManager.Task {
                override fun run() {
                    // A localId of zero or below fails without touching the database.
                    var success = route.localId > 0
                    if (success) {
                        // The stored copy, not the route passed in, decides which branch runs.
                        val oldRoute = RouteDao.getInstance().getRouteByLocalId(route.localId)
                        if (oldRoute != null) {
                            // For example, a stored route from the current device, or one whose
                            // download status is not DEFAULT, gets its trace flag cleared on both
                            // objects. That flag is then persisted by localId, and the DAO result
                            // becomes success.
                            if (!canTrace(oldRoute)) {
                                route.isTrace = false
                                oldRoute.isTrace = false
                                success = RouteDao.getInstance().updateTraceState(route.localId, route.isTrace)
                            } else {
                                // Otherwise the row is removed by rid, and success means at least
                                // one row was deleted.
                                success = RouteDao.getInstance().deleteRouteByRid(route.rid) > 0;
                            }
                        } else {
                            // A localId with no stored row counts as failure.
                            success = false
                        }
                    }
                    ToastUtils.post {
                        callback(success)
                    }
                }
            }, "")
        }
    }

    /**
     * True only for routes that are not from the current device and whose download status is still
     * DEFAULT.
     */
    @JvmStatic
    fun canTrace(route: VygRoute): Boolean {
        return !route.isCurrentDevice && route.downloadStatus == TaskStatus.DEFAULT
    }
}
