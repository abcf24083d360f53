/*
 * Lists downloaded routes on a single page and lets the user mark one as traced. Tapping a row
 * opens the route detail, and its trace button goes through TraceHelper's limit check before
 * saveTrace runs. saveTrace persists the flag in a background task, sets RESULT_OK on the host
 * activity and posts a RouteEvent. The fragment registers with EventBus in loadContent and
 * unregisters in onDestroy. While registered, it receives that same event and marks the matching
 * row as traced.
 */
package cn.callalin.android.voyager.lib.business.trace.mine

import android.app.Activity
import android.os.Bundle
import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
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
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.Navigator
import de.greenrobot.event.EventBus

class MineTraceFragment : VygPaginationFragment<MyRouteItemViewModel>() {
    override fun createAdapter(): BaseItemAdapter<MyRouteItemViewModel> {
        return TraceRouteItem()
    }

    /**
     * With load-more off, only the first page is ever requested.
     */
    override fun isLoadMoreEnabled(): Boolean = false

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    override fun requestData(pageModel: PageModel): List<MyRouteItemViewModel>? {
        var list: MutableList<MyRouteItemViewModel>? = null
        // Any page other than the first returns null. The first page is built from the completed
        // downloads returned for false, wrapped as one view model per route. An empty or missing
        // result yields an empty list.
        if (pageModel.isFirstPage) {
            list = ArrayList()
            val routeList = RouteDao.getInstance().getCompletedDownloadRoutes(false)
            if (CollectionUtils.isNotEmpty(routeList)) {
                for (route in routeList) {
                    list.add(MyRouteItemViewModel(route))
                }
            }
        }
        return list
    }

    /**
     * This sets RESULT_OK and refreshes the rows but does not finish the activity. It only acts
     * inside runIfAlive and while an activity is attached.
     */
    private fun finishWithResult() {
        runIfAlive {
            activity?.let {
                it.setResult(Activity.RESULT_OK)
                adapter.notifyDataChanged()
            }
        }
    }

    private fun saveTrace(route: VygRoute) {
        CallalinConfig.executeTask {
            route.isTrace = true
            // The trace time is the current epoch milliseconds at the moment of saving, and it is
            // written together with the flag in one record update.
            route.traceTime = System.currentTimeMillis()
            RouteDao.getInstance().updateRouteRecord(route)
            finishWithResult()
            // Because this fragment is registered, the event also reaches its own
            // onEventMainThread, which flags the matching row.
            EventBus.getDefault().post(RouteEvent(route))
        }
    }

    override fun loadContent() {
        super.loadContent()
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun getStatName(): String {
        return "循迹-下载列表页"
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Rows match by localId or by rid, and each id counts only when it is positive, so two routes
     * that both have id 0 never match. For example, an event with localId 0 and rid 12 matches a
     * row whose rid is 12. Only the first match is updated.
     */
    fun onEventMainThread(event: RouteEvent) {
        val items = adapter.dataList
        for (item in items) {
            // The cast assumes every adapter item is a MyRouteItemViewModel.
            item as MyRouteItemViewModel
            if ((item.vygRoute.localId == event.route.localId && event.route.localId > 0)
                    || (item.vygRoute.rid == event.route.rid && event.route.rid > 0)) {
                item.vygRoute.isTrace = true
                adapter.notifyDataChanged()
                break
            }
        }
    }

    companion object {

        @JvmStatic
        fun create(): MineTraceFragment {
            // The fragment carries an empty arguments bundle.
            val result = Bundle()
            val fragment = MineTraceFragment()
            fragment.arguments = result
            return fragment
        }
    }


    inner class TraceRouteItem : RouteItemAdapter() {

        override fun getParams(): RouteItemParams {
                // A row tap opens the route detail by rid and localId.
                return RouteItemParams({ route: VygRoute, _: Int ->
                    Navigator.openRouteDetail(route.rid, route.localId, "", false, false)
                }, null)
                        .setRightFunction(R.drawable.vyg__rout_trace_icon, "循迹", {
                            // The dialog's left button finishes the host activity. The right
                            // button, or being under the limit, saves the trace for the tapped
                            // route. The non-null assertion throws if the fragment has no context.
                            TraceHelper.checkTraceLimit(this@MineTraceFragment.context!!, { this@MineTraceFragment.finishActivity() }, { this@MineTraceFragment.saveTrace(it) })
                        })
            }
    }
}
