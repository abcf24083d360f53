/*
 * Shows the signed-in user's collected routes as a paged list. Pages come from UserApi, and on the
 * first page the local trace flags are merged in from RouteDao. A long press asks to confirm, then
 * unlikes the route in the background. When enabled, a right-side button starts tracing, which
 * loads or downloads the route data and posts a RouteEvent. EventBus is registered in loadContent
 * and unregistered in onDestroy, and three event handlers keep the visible list in step with
 * tracing elsewhere.
 */
package cn.callalin.android.voyager.lib.business.ucenter.collection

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
import cn.callalin.android.voyager.lib.business.comment.like.LikeApi
import cn.callalin.android.voyager.lib.business.route.RouteUtils
import cn.callalin.android.voyager.lib.business.route.detail.api.RouteApi
import cn.callalin.android.voyager.lib.business.route.item.RouteItemAdapter
import cn.callalin.android.voyager.lib.business.route.item.RouteItemParams
import cn.callalin.android.voyager.lib.business.trace.TraceHelper
import cn.callalin.android.voyager.lib.business.ucenter.UserApi
import cn.callalin.android.voyager.lib.business.ucenter.item.route.MyRouteItemViewModel
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao
import cn.callalin.android.voyager.lib.framework.dialog.CommonDialog
import cn.callalin.android.voyager.lib.framework.event.RouteChosenEvent
import cn.callalin.android.voyager.lib.framework.event.RouteEvent
import cn.callalin.android.voyager.lib.framework.event.RouteStartEvent
import cn.callalin.android.voyager.lib.framework.login.LoginStateTracker
import cn.callalin.android.voyager.lib.framework.login.Refreshable
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.util.ToastUtils
import de.greenrobot.event.EventBus

class RouteCollectionFragment : VygPaginationFragment<MyRouteItemViewModel>() {

    /**
     * Reloads the list through refresh() whenever the tracker reports a login change. onResume
     * calls refreshUserId on it each time the fragment resumes.
     */
    private val refreshHelper = LoginStateTracker(object : Refreshable {
        override fun onLoginStateChanged() {
            refresh()
        }
    })
    private var showRightButton: Boolean = false

    override fun checkArguments(): Boolean {
        // The arguments bundle must be set before this runs, as newInstance does, or the non-null
        // assertion throws. A missing key gives false, which leaves out the trace button in
        // CollectionItemProvider.
        showRightButton = arguments!!.getBoolean(KEY_SHOW_RIGHT_BTN, false)
        return super.checkArguments()
    }

    override fun requiresLogin(): Boolean {
        return true
    }

    override fun loadContent() {
        super.loadContent()
        // Registering here pairs with the unregister in onDestroy. Without it, none of the
        // onEventMainThread handlers below receive anything.
        EventBus.getDefault().register(this)
    }

    override fun createAdapter(): BaseItemAdapter<MyRouteItemViewModel> {
        return CollectionItemProvider(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun getStatName(): String = "路线收藏列表页"

    override fun isLoadMoreEnabled(): Boolean = true

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    override fun requestData(pageModel: PageModel): List<MyRouteItemViewModel>? {
        val result = mutableListOf<MyRouteItemViewModel>()
        var cachedVMs: List<MyRouteItemViewModel>? = null
        // Only the first page reads the cached routes. On later pages cachedVMs stays null, so the
        // merge below is skipped and the server objects are used as they are.
        if (pageModel.isFirstPage) {
            cachedVMs = RouteDao.getInstance().allTraceViewModels
        }
        val vms = UserApi().fetchMineRoutes(pageModel.page)
        // For example, the server returns rid 42 and the database holds rid 42 with isTrace true.
        // The server item's vygRoute is replaced by the database object, so the list shows it as
        // traced. Items with rid 0 or less never match. If several cached entries match, the last
        // one wins.
        if (CollectionUtils.isNotEmpty(vms) && CollectionUtils.isNotEmpty(cachedVMs)) {
            for (vm in vms) {
                if (vm.vygRoute.rid > 0) {
                    for (j in cachedVMs!!.indices) {
                        if (vm.vygRoute.rid == cachedVMs[j].vygRoute.rid && cachedVMs[j].vygRoute.isTrace) {
                            vm.vygRoute = cachedVMs[j].vygRoute
                        }
                    }
                }
            }
        }
        result.addAll(vms)
        return result
    }

    /**
     * The posted RouteEvent also reaches this fragment's own handler, which marks the matching
     * item as traced. Setting the activity result is wrapped in runIfAlive and re-checks that the
     * fragment is still attached.
     */
    private fun finishWithResult(vygRoute: VygRoute) {
        EventBus.getDefault().post(RouteEvent(vygRoute))
        runIfAlive(Runnable {
            if (isDestroyedOrDetached() || activity == null) return@Runnable
            activity!!.setResult(Activity.RESULT_OK)
            adapter.notifyDataSetChanged()
        })
    }

    /**
     * Only routes with a positive rid are sent to the server; a route with rid 0 gets no request
     * and no toast. Any exception is logged and counts as a failure. The callback runs only after
     * a success and only while the fragment is alive.
     */
    private fun cancelFavorite(vygRoute: VygRoute, runnable: () -> Unit) {
        CallalinConfig.executeTask(Runnable {
            var success = false
            if (vygRoute.rid > 0) {
                try {
                    success = LikeApi().unlikeRoute(vygRoute.rid)
                    if (success) {
                        val dbRoute = RouteDao.getInstance().getRouteByRid(vygRoute.rid)
                        if (dbRoute != null) {
                            dbRoute.liked = false
                            // Keeps the local record in step with the server, so a cached copy no
                            // longer shows as liked.
                            RouteDao.getInstance().updateRouteRecord(dbRoute)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (success) {
                    ToastUtils.showToast("取消收藏成功~")
                    runIfAlive(Runnable {
                        if (isDestroyedOrDetached()) return@Runnable
                        runnable()
                    })
                } else {
                    ToastUtils.showToast("取消收藏失败~")
                }
            }
        })
    }

    private fun traceRoute(vygRoute: VygRoute) {
        CallalinConfig.executeTask(Runnable {
            // A route with rid 0 exists only locally. It is flagged and saved straight away, with
            // no loading dialog and no download.
            if (vygRoute.rid == 0L) {
                vygRoute.isTrace = true
                vygRoute.traceTime = System.currentTimeMillis()
                RouteDao.getInstance().updateRouteRecord(vygRoute)
                finishWithResult(vygRoute)
                return@Runnable
            }

            showLoadingDialogWithText("正在下载路线信息")
            // The cached copy is preferred. Otherwise the passed route is used if it already has
            // points, and if not the route is fetched from RouteApi.
            var cachedRoute = RouteDao.getInstance().getRouteByRid(vygRoute.rid)
            if (cachedRoute == null) {
                if (CollectionUtils.isEmpty(vygRoute.points)) {
                    try {
                        cachedRoute = RouteApi().getRoute(vygRoute.rid)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastUtils.showToast("下载路线失败")
                        dismissLoadingDialog()
                        // This early return skips the shared dismissLoadingDialog call at the end,
                        // which is why the dialog is dismissed here first.
                        return@Runnable
                    }

                } else {
                    cachedRoute = vygRoute
                }
            }

            try {
                // A route that still needs its trace data is marked by the finishWithResult call
                // after a successful download. A route that is complete is only flagged and
                // timestamped before being saved.
                if (RouteUtils.needsDownload(cachedRoute)) {
                    if (RouteUtils.downloadTrace(cachedRoute)) {
                        finishWithResult(vygRoute)
                        vygRoute.isTrace = true
                    } else {
                        ToastUtils.showToast("下载路线失败，再试一次吧")
                    }
                } else {
                    cachedRoute.isTrace = true
                    cachedRoute.traceTime = System.currentTimeMillis()
                    // A localId of 0 or less means the route has no database row yet, so it is
                    // inserted rather than updated.
                    if (cachedRoute.localId <= 0) {
                        RouteDao.getInstance().insertRoute(cachedRoute)
                    } else {
                        RouteDao.getInstance().updateRouteRecord(cachedRoute)
                    }
                    vygRoute.isTrace = true
                    finishWithResult(vygRoute)
                }
            } catch (e: Exception) {
                // the loading dialog is dismissed below in any case
                e.printStackTrace()
                ToastUtils.showToast("下载路线失败，再试一次吧")
            }

            // Reached after both branches, and also after an exception caught above, so the
            // dialog never stays open.
            dismissLoadingDialog()
        })
    }

    /**
     * An item matches by a positive localId or a positive rid. For example, an event with localId
     * 0 and rid 42 can only match the item with rid 42. Only the first match is updated.
     */
    fun onEventMainThread(event: RouteEvent) {
        for (item in adapter.dataList) {
            val vm = item as MyRouteItemViewModel
            if ((vm.vygRoute.localId == event.route.localId && event.route.localId > 0)
                    || (vm.vygRoute.rid == event.route.rid && event.route.rid > 0)) {
                vm.vygRoute.isTrace = true
                adapter.notifyDataSetChanged()
                return
            }
        }
    }

    fun onEventMainThread(event: RouteChosenEvent) {
        // When the list was empty, the no-data state is replaced by the content view before the
        // new route is placed at the top.
        if (CollectionUtils.isEmpty(adapter.dataList)) {
            showContent()
            hideFootView()
        }
        adapter.dataList.add(0, MyRouteItemViewModel(event.route))
        adapter.notifyDataSetChanged()
    }

    fun onEventMainThread(event: RouteStartEvent) {
        val size = adapter.dataList.size
        for (i in 0 until size) {
            val vm = adapter.dataList[i] as MyRouteItemViewModel
            // The loop returns right after removing, so the index range fixed from the original
            // size is never walked past a removal.
            if ((vm.vygRoute.localId == event.route.localId && vm.vygRoute.localId > 0)
                    || (vm.vygRoute.rid == event.route.rid && event.route.rid > 0)) {
                adapter.dataList.removeAt(i)
                if (CollectionUtils.isEmpty(adapter.dataList)) {
                    showNoData()
                }
                adapter.notifyDataSetChanged()
                return
            }
        }
    }

    override fun onResume() {
        super.onResume()
        refreshHelper.refreshUserId()
    }

    /**
     * Builds the item behaviour for each row and holds the fragment so the callbacks can reach its
     * adapter and its private actions. A tap opens the route detail using rid and localId.
     */
    class CollectionItemProvider(private val fragment: RouteCollectionFragment) : RouteItemAdapter() {
        override fun getParams(): RouteItemParams {
            val params = RouteItemParams(
                    onClick = { vygRoute, _ ->
                        Navigator.openRouteDetail(vygRoute.rid, vygRoute.localId, "", false, false)
                    },
                    onLongClick = { vygRoute, _ ->
                        CommonDialog(fragment.context, CommonDialog.Params("确定取消收藏吗？", "我再想想", "取消收藏", object : CommonDialog.ButtonListener() {
                            override fun onRightClick() {
                                fragment.cancelFavorite(vygRoute) {
                                    // The item is looked up by rid when the unlike finishes. An
                                    // emptied list triggers a fresh load of the first page.
                                    val pos = fragment.adapter.dataList.indexOfFirst { (it as MyRouteItemViewModel).vygRoute.rid == vygRoute.rid }
                                    if (pos >= 0) fragment.adapter.dataList.removeAt(pos)
                                    fragment.adapter.notifyDataSetChanged()
                                    if (CollectionUtils.isEmpty(fragment.adapter.dataList)) {
                                        fragment.loadFirstPage(true)
                                    }
                                }
                            }
                        })).show()
                    }
            ).setShowUser(true)
            // The trace action is added only when the fragment was created with showRightButton
            // set to true.
            if (fragment.showRightButton) {
                params.setRightFunction(R.drawable.vyg__rout_trace_icon, "循迹",
                        { route ->
                            TraceHelper.checkTraceLimit(fragment.context!!, { fragment.finishActivity() }, { fragment.traceRoute(route) })
                        })
            }

            return params
        }
    }

    companion object {
        /**
         * The same key is written by newInstance and read back in checkArguments.
         */
        private const val KEY_SHOW_RIGHT_BTN = "KEY_SHOW_RIGHT_BTN"

        @JvmStatic
        fun newInstance(showRightButton: Boolean): RouteCollectionFragment {
            val bundle = Bundle()
            bundle.putBoolean(KEY_SHOW_RIGHT_BTN, showRightButton)
            val fragment = RouteCollectionFragment()
            fragment.arguments = bundle

            return fragment
        }
    }


}
