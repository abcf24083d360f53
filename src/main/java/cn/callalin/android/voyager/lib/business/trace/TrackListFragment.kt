/*
 * Lists every locally stored trace route from RouteDao in one request. The toolbar's add button
 * opens TraceListFragment in a container activity and reloads when that page returns OK. Each row
 * can open route detail, be removed after a confirmation dialog, or be sent to main tab 2 with a
 * fresh trace time. After an add or a delete, the fragment sets its activity's result to OK and
 * posts a TraceEvent, which it also receives itself. That is why it registers with EventBus in
 * initView and unregisters in onDestroy.
 */
package cn.callalin.android.voyager.lib.business.trace

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.result.ActivityResultHelper
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.business.route.item.RouteItemAdapter
import cn.callalin.android.voyager.lib.business.route.item.RouteItemParams
import cn.callalin.android.voyager.lib.business.ucenter.item.route.MyRouteItemViewModel
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.framework.route.PageNavigator
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar
import de.greenrobot.event.EventBus

class TrackListFragment : VygPaginationFragment<MyRouteItemViewModel>() {

    override fun getHeaderLayoutId(): Int = R.layout.vyg__common_custom_toolbar
    override fun getNoMoreThreshold(): Int = Int.MAX_VALUE

    override fun initView(contentView: View) {
        // This registration is undone only in onDestroy, so it must stay paired with that call.
        EventBus.getDefault().register(this)

        super.initView(contentView)
        contentView.findViewById<CommonToolBar>(R.id.common_toolbar).apply {
            setLeftIconClickListener {
                finishActivity()
            }
            setTitle("循迹列表")
            setRightButton("添加") {
                // Request code 100 here must match the check inside the result callback.
                val intent = FragmentContainerActivity.createIntent(CallalinConfig.getCurrentActivity(),
                        FragmentContainerActivity.PageParam()
                                .fragmentClass(TraceListFragment::class.java.name)
                                .stateName("循迹列表"))
                // Reload the list once a route was added on the opened page
                ActivityResultHelper.from(CallalinConfig.getCurrentActivity())
                        .startActivityForResult(intent, 100, { requestCode, resultCode, data ->
                            if (resultCode == Activity.RESULT_OK && requestCode == 100) {
                                startInitialLoad()
                                // Also marks this fragment's own activity result as OK.
                                activity?.setResult(Activity.RESULT_OK)
                                // This fragment receives this event too, so onEventMainThread
                                // calls refresh right after startInitialLoad.
                                EventBus.getDefault().post(TraceEvent())
                            }
                        })
            }
        }
    }

    /**
     * pageModel is ignored: every request returns the full trace list.
     */
    override fun requestData(pageModel: PageModel): List<MyRouteItemViewModel> {
        return RouteDao.getInstance().allTraceViewModels
    }

    override fun createAdapter(): BaseItemAdapter<MyRouteItemViewModel> {
        return TrackItemProvider()
    }

    inner class TrackItemProvider : RouteItemAdapter() {
        override fun getParams(): RouteItemParams {
            // The first lambda handles a row click by opening route detail. The second asks for
            // confirmation before deleting.
            return RouteItemParams({ route: VygRoute, _: Int ->
                Navigator.openRouteDetail(route.rid, route.localId, "", false, false)
            }, { vygRoute: VygRoute, i: Int ->
                confirmDelete(vygRoute, i)
            })
                    .setRightFunction(R.drawable.vyg__trace_list_goto, "前往", { route: VygRoute ->
                        CallalinConfig.executeTask(Runnable {
                            // The timestamp and database update run as a background task. The tab
                            // switch and event below do not wait for them.
                            route.traceTime = System.currentTimeMillis()
                            RouteDao.getInstance().updateRouteRecord(route)
                        })
                        // Switches to main tab 2 and posts the chosen route wrapped in a
                        // RouteHolder event.
                        PageNavigator.openMainTab(2)
                        EventBus.getDefault().post(RouteHolder(route))
                    })
                    .setType(2)
                    .setShowSecret(true)
        }
    }

    fun confirmDelete(route: VygRoute, position: Int) {
        // Only the positive button removes the route. The negative button just closes the dialog.
        with(AlertDialog.Builder(context)) {
            setMessage("确定要移除这条循迹路线吗?")
            setPositiveButton("移除", DeleteConfirmListener(route, position))
            setNegativeButton("取消", null)
            create().show()
        }
    }

    private inner class DeleteConfirmListener(private val route: VygRoute, private val position: Int) : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            // Nothing changes in the list or the result when TraceHelper reports failure.
            TraceHelper.updateTraceState(route, { success: Boolean ->
                if (success) {
                    EventBus.getDefault().post(TraceEvent())
                    // The event is posted directly, while the adapter and activity changes go
                    // through runIfAlive.
                    runIfAlive(Runnable {
                        // Removes by the position captured when the dialog opened. If the list
                        // becomes empty, a full reload starts.
                        adapter.removeItem(position)
                        if (adapter.getItemCount() == 0) {
                            startInitialLoad()
                        }
                        activity?.setResult(Activity.RESULT_OK)
                    })
                }
            })
        }
    }

    /**
     * Every TraceEvent triggers a refresh, including ones this fragment posts itself.
     */
    fun onEventMainThread(event: TraceEvent) {
        refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun getStatName(): String {
        return "循迹列表页"
    }
}
