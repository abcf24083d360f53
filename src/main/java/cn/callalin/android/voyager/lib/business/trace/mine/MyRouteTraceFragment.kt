/*
 * Lists routes for the user to pick one to trace, on one page with no load-more. Signed-in users
 * see their own routes from RouteDao; signed-out users see local routes that have not been synced
 * yet. TraceItemProvider sends a row tap to the route detail screen and sends the right-side "循迹"
 * button through TraceHelper's limit check before traceRoute runs. Tracing posts a RouteEvent,
 * marks and stores the route, then sets RESULT_OK on the activity. Between loadContent and
 * onDestroy the fragment is registered on EventBus, so its handlers can flag traced rows and
 * replace a row's localId with the server rid.
 */
package cn.callalin.android.voyager.lib.business.trace.mine

import android.app.Activity
import android.os.Bundle
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.business.route.item.RouteItemAdapter
import cn.callalin.android.voyager.lib.business.route.item.RouteItemParams
import cn.callalin.android.voyager.lib.business.trace.TraceHelper
import cn.callalin.android.voyager.lib.business.ucenter.item.route.MyRouteItemViewModel
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao
import cn.callalin.android.voyager.lib.framework.event.RouteEvent
import cn.callalin.android.voyager.lib.framework.event.TaskProgressEvent
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus
import de.greenrobot.event.EventBus

class MyRouteTraceFragment : VygPaginationFragment<MyRouteItemViewModel>() {

    companion object {

        @JvmStatic
        fun newInstance(): MyRouteTraceFragment {
            val bundle = Bundle()
            val fragment = MyRouteTraceFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * With load-more off, requestData is the only source of rows, and it returns every route at
     * once without reading pageModel.
     */
    override fun isLoadMoreEnabled(): Boolean {
        return false
    }

    override fun loadContent() {
        super.loadContent()
        // Registration happens here rather than when the fragment is created, so the
        // onEventMainThread handlers only get events once content has started loading. The
        // matching unregister is in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun getStatName(): String {
        return "循迹-我的路线页"
    }

    override fun createAdapter(): BaseItemAdapter<MyRouteItemViewModel> {
        return TraceItemProvider(this)
    }

    /**
     * Returns null instead of an empty list when there are no routes. For example, a signed-out
     * user with no unsynced routes gets null, and the base fragment handles that case.
     */
    override fun requestData(pageModel: PageModel): List<MyRouteItemViewModel>? {
        val routes: List<VygRoute>
        if (AccountHelper.isLoggedIn()) {
            val callalinId = AccountHelper.getCurrentCallalinId()
            routes = RouteDao.getInstance().getRoutesByUid(callalinId)
        } else {
            routes = RouteDao.getInstance().getLocalUnsyncedRoutes()
        }
        if (CollectionUtils.isNotEmpty(routes)) {
            val viewModels = ArrayList<MyRouteItemViewModel>()
            for (i in routes.indices) {
                viewModels.add(MyRouteItemViewModel(routes[i]))
            }
            return viewModels
        }
        return null
    }


    /**
     * The body runs through runIfAlive and checks for a non-null activity before setting RESULT_OK
     * and redrawing the list.
     */
    private fun finishWithResult() {
        runIfAlive {
            if (activity != null) {
                activity!!.setResult(Activity.RESULT_OK)
                adapter.notifyDataChanged()
            }
        }
    }

    /**
     * 循迹路线
     */
    private fun traceRoute(route: VygRoute) {
        // The RouteEvent is posted before the route is marked and saved. The main-thread handler
        // may therefore flag the row before updateRouteRecord has finished.
        CallalinConfig.executeTask {
            EventBus.getDefault().post(RouteEvent(route))

            route.isTrace = true
            route.traceTime = System.currentTimeMillis()
            RouteDao.getInstance().updateRouteRecord(route)

            finishWithResult()
        }
    }

    fun onEventMainThread(event: RouteEvent) {
        val dataList = adapter.items
        for (i in dataList.indices) {
            val viewModel = dataList[i] as MyRouteItemViewModel
            // && binds tighter than ||, so a row matches on localId only when the event's localId
            // is above 0, or on rid only when the event's rid is above 0. Example: an event with
            // localId 0 and rid 42 matches only the row whose rid is 42.
            if (viewModel.vygRoute.localId == event.route.localId && event.route.localId > 0 || viewModel.vygRoute.rid == event.route.rid && event.route.rid > 0) {
                viewModel.vygRoute.isTrace = true
                adapter.notifyDataChanged()
                // Only the first matching row is flagged and redrawn.
                return
            }
        }
    }

    fun onEventMainThread(event: TaskProgressEvent) {
        // Only completed, non-download tasks that carry extras are handled. The extras supply the
        // localId to look for and the rid to store.
        if (!event.result.isDownloadType && event.result.status == TaskStatus.Complete && null != event.extras) {
            val localId = event.extras!!.getLong("localId")
            val rid = event.extras!!.getLong("rid")
            if (CollectionUtils.isNotEmpty(adapter.items)) {
                for (i in 0 until adapter.items.size) {
                    if (adapter.items[i] is MyRouteItemViewModel) {
                        val viewModel = adapter.items[i] as MyRouteItemViewModel
                        if (viewModel.vygRoute.localId == localId) {
                            viewModel.vygRoute.rid = rid
                            // Once localId is reset to 0, later RouteEvents can match this row
                            // only by its new rid, because the localId test needs a value above 0.
                            viewModel.vygRoute.localId = 0
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * Supplies the row click action and the right-side trace button. It keeps a fragment reference
     * so the handlers can call traceRoute and finishActivity.
     */
    internal class TraceItemProvider(private val fragment: MyRouteTraceFragment) : RouteItemAdapter() {
        override fun getParams(): RouteItemParams {
            return RouteItemParams(TraceRouteAction(), null)
                    .setRightFunction(R.drawable.vyg__rout_trace_icon, "循迹", TraceClickHandler())
        }

        internal inner class TraceClickHandler : (VygRoute) -> Unit {
            override fun invoke(route: VygRoute) {
                // checkTraceLimit gets two callbacks, and TraceHelper decides which one runs: one
                // finishes the activity, the other traces the route.
                TraceHelper.checkTraceLimit(fragment.context!!,
                        { fragment.finishActivity() },
                        { fragment.traceRoute(route) })
            }
        }

        internal class TraceRouteAction : (VygRoute, Int) -> Unit {

            override fun invoke(route: VygRoute, i: Int) {
                // Opens the detail screen using both the server rid and the localId, so unsynced
                // routes can be opened too.
                Navigator.openRouteDetail(route.rid, route.localId, "", false, false)
            }
        }
    }

}
