/*
 * Shows a list of routes, lets the user pick one and returns the pick to the hosting activity as
 * its result. loadContent reads the route type from the arguments, queries routes in a background
 * task and hands them to showRoutes, which installs a ChooseRouteAdapter or the no-data view. The
 * toolbar's confirm button reads the selection from that adapter and, depending on the route type,
 * finishes at once, goes through RouteOpener first, or binds the route to placeLatLng before
 * finishing. routeType and placeLatLng are set in loadContent and read later by onConfirm.
 */
package cn.callalin.android.voyager.lib.business.chooseroute

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.BaseLayoutFragment
import cn.callalin.android.voyager.lib.business.place.detail.RouteBindingHelper
import cn.callalin.android.voyager.lib.business.sync.route.RouteSyncManager
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao
import cn.callalin.android.voyager.lib.framework.dialog.CommonDialog
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.share.RouteOpener
import com.amap.api.maps.model.LatLng
import kotlinx.android.synthetic.main.vyg__common_custom_toolbar.*
import kotlinx.android.synthetic.main.vyg__moment_choose_route.*
import java.io.Serializable

/**
 * 选择路线列表页面
 */
class ChooseRouteFragment : BaseLayoutFragment() {

    /**
     * Types 1 and 3 list the current user's synced routes, type 2 lists routes from RouteDao, and
     * type 3 also binds the chosen route to placeLatLng on confirm. It becomes null without
     * arguments: no branch then matches and the no-data view shows.
     */
    var routeType: Int? = 1
        private set

    /**
     * Read from the arguments only for type 3; otherwise it stays null.
     */
    private var placeLatLng: LatLng? = null

    override fun getContentLayoutId(): Int {
        return R.layout.vyg__moment_choose_route
    }

    override fun getHeaderLayoutId(): Int {
        return R.layout.vyg__common_custom_toolbar
    }

    /**
     * 初始化视图
     */
    override fun initView(view: View?) {
        initToolbar()
        routeRv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        routeRv.itemAnimator = null
    }

    override fun loadContent() {
        // Dismissed in showRoutes, which runs for every route type, even when the list is empty.
        showLoadingDialog()
        routeType =
            arguments?.getInt("KEY_CHOOSE_ROUTE_TYPE", 1)
        if (routeType == 3) {
            placeLatLng =
                arguments?.getParcelable("KEY_CHOOSE_ROUTE_PLACE_LAT_LNG")
        }
        CallalinConfig.executeTask {
            // Starts empty, so a logged-out user with type 1 or 3, or an unmatched type, reaches
            // showRoutes with no routes.
            var routeModelList: List<ChooseRouteViewModel> = arrayListOf<ChooseRouteViewModel>()
            when (routeType) {
                1, 3 -> AccountHelper.getCurrentUser()?.also { currentUser ->
                    routeModelList =
                        RouteSyncManager.getInstance().queryRoutesByUser(currentUser.callalinId)
                            .map { ChooseRouteViewModel(it) }
                }
                2 -> routeModelList = queryRoutes(-1)
                    .map { ChooseRouteViewModel(it) }
            }
            // The query runs inside executeTask, and showRoutes, which touches views, is run
            // through ToastUtils.post rather than directly from the task.
            ToastUtils.post { showRoutes(routeModelList) }
        }
    }

    /**
     * 根据登录状态选择路线列表查询方式
     */
    private fun queryRoutes(pageSize: Int): List<VygRoute> =
        if (AccountHelper.isLoggedIn())
            /**
             * The only caller passes -1 as pageSize, straight to the DAO.
             */
            RouteDao.getInstance().getRoutesByUidWithLimit(
                AccountHelper.getCurrentCallalinId(),
                pageSize
            )
        else RouteDao.getInstance().getLocalRoutes(pageSize)

    /**
     * 初始化标题栏
     */
    private fun initToolbar() {
        // Falls back to the default title both when there are no arguments and when the key holds
        // null.
        val title = arguments?.getString("KEY_CHOOSE_ROUTE_TITLE", "选择关联路线") ?: "选择关联路线"
        common_toolbar.titleView.text = title
        common_toolbar.setLeftIconClickListener {
            this.goBack()
        }
        common_toolbar.setRightButton("确定") {
            onConfirm()
        }
    }

    /**
     * 点击确定逻辑
     */
    private fun onConfirm() {
        // The adapter is set only after a non-empty list has loaded, so null means no routes or
        // loading has not finished.
        if (routeRv.adapter == null) {
            ToastUtils.showToast("暂无可关联路线")
            return
        }
        val selectedRoute = (routeRv.adapter as? ChooseRouteAdapter)?.getSelectedRoute()
        if (selectedRoute == null) {
            ToastUtils.showToast("请选择一条路线")
            return
        }
        when (routeType) {
            // finishWithRoute is the success callback and showAddFailedDialog the failure
            // callback; the strings are the prompts shown for a private route.
            1 -> RouteOpener.openRoute(
                selectedRoute,
                this::finishWithRoute,
                this::showAddFailedDialog,
                "该路线为私密路线，关联该路线需要更改为公开。",
                "更改为公开路线",
                "将路线设置为公开后，才能关联"
            )
            2 -> finishWithRoute(selectedRoute)
            // Here finishWithRoute runs only from the callback given to bindRouteToPlace.
            3 -> RouteBindingHelper().bindRouteToPlace(
                selectedRoute,
                placeLatLng
            ) {
                finishWithRoute(selectedRoute)
            }
        }
    }

    private fun finishWithRoute(route: VygRoute) {
        val it = Intent()
        // The caller must read the route back under the key key.chooseRoute.
        it.putExtra("key.chooseRoute", route as Serializable)
        activity?.setResult(Activity.RESULT_OK, it)
        activity?.finish()
    }

    private fun showRoutes(data: List<ChooseRouteViewModel>) {
        dismissLoadingDialog()
        if (CollectionUtils.isEmpty(data)) showNoData()
        else routeRv.adapter = ChooseRouteAdapter(data)
    }

    private fun showAddFailedDialog() {
        val dialog = CommonDialog(
            context, CommonDialog.Params(
                "该路线添加失败，是否重试？", "取消", "确定",
                object : CommonDialog.ButtonListener() {
                    override fun onRightClick() {
                        // Retry reruns the whole confirm flow, re-reading the adapter's current
                        // selection.
                        onConfirm()
                    }
                })
        )
        dialog.show()
    }

    override fun getStatName(): String {
        return "选择关联路线页"
    }
}
