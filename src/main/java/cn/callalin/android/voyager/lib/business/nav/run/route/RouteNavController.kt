/*
 * Runs navigation along a recorded route on top of NavRunBase. start begins navigation, prepares
 * NavRunChecker on a background task, announces the distance and time, then feeds the route's GPS
 * list into the simulation. Each location update runs NavRunChecker.check off the main thread,
 * then posts back to refresh the view, move the camera and pass navData to NavRouteChecker, whose
 * arrival callback calls release. navPanel holds at most one chart controller at a time and is
 * cleared when that chart closes.
 */
package cn.callalin.android.voyager.lib.business.nav.run.route

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.voyager.lib.business.home.HomePresenter
import cn.callalin.android.voyager.lib.business.map.controller.AMapController
import cn.callalin.android.voyager.lib.business.nav.run.NavRunBase
import cn.callalin.android.voyager.lib.business.nav.run.NavRunChecker
import cn.callalin.android.voyager.lib.business.nav.run.base.model.NavState
import cn.callalin.android.voyager.lib.business.nav.run.base.ui.NavChartController
import cn.callalin.android.voyager.lib.framework.model.VygLocation
import cn.callalin.android.voyager.lib.util.ToastUtils

internal class RouteNavController(navParam: RouteNavState, mapController: AMapController, viewHolder: HomePresenter.HomeViews, exitCallback: () -> Unit) :
    NavRunBase(mapController, viewHolder, exitCallback) {

    private val navData: NavState = navParam.navData
    private var navPanel: NavChartController? = null
    /**
     * On arrival the navigation ends.
     */
    private val routeChecker = NavRouteChecker(navConfig) { release() }

    override fun start() {
        super.start()

        // 启动导航
        startNavigation()
        publishRoute()

        // The first argument says whether avgSpeed is positive. The second divides the remaining
        // metres by 1000 and then by avgSpeed.
        announceRoute(navData.route.avgSpeed > 0, remainLen() / 1000 / navData.route.avgSpeed, remainLen())

        // 模拟GPS数据
        simulateGps(navData.gpsList)
    }


    override fun onPrepare() {
        // 绑定偏离提示控件
        bindViews(navData.deviating)

        // 绘制路线图
        startRouteGuide(navData.route, navData.trackModel)
    }


    override fun onLocation(location: VygLocation) {
        super.onLocation(location)

        // 更新服务数据
        CallalinConfig.executeTask {
            // check updates navData first, so the posted UI work and routeChecker read its
            // results.
            NavRunChecker.check(navData, location)

            handler.post {
                // 刷新导航视图
                showNavConfigDialog()

                // 移动到当前位置
                updateCamera(true)

                // Passes the current navConfig, which replaces the one given to the checker at
                // construction.
                routeChecker.onLocationUpdate(navData, navConfig)
            }
        }
    }

    override fun showRouteIncomplete() {
        if (NavRunChecker.isAvailable()) {
            // Both altitude bounds being 0.0 is treated as missing elevation data, and a toast is
            // shown instead of the chart.
            if (navData.route.maxAlt == 0.0 && navData.route.minAlt == 0.0) {
                ToastUtils.showToast("该路线数据不完整，无法查看趋势图")
            } else {
                // 关闭之前的弹窗
                navPanel?.dismiss()
                // 显示高差图
                navPanel = NavChartController(viewHolder.mapFrame, mapController.amap, navData) {
                    // The close callback clears the reference, so later refreshes and dismisses
                    // skip a chart that is already closed.
                    navPanel = null
                }
                navPanel?.showChart()
            }
        }
    }


    override fun clearRouteGuides(finish: Boolean) {
        super.clearRouteGuides(finish)
        // The chart is closed along with the route guides.
        navPanel?.dismiss()
    }

    // 刷新导航视图
    private fun showNavConfigDialog() {
        // 模拟行驶
        startSimulation()
        // 更新偏离提示
        navView.updateDeviationTip(navData, navConfig)
        // 更新趋势图（剖面图）
        navPanel?.refreshNavData(navData)
        // 跟随模式下更新距离信息
        if (followCamera) {
            // Example: the last point is at 12000 m and the current point at 4500 m, so
            // remainLen() is 7500 m, the same figure used in the start announcement.
            navView.updateDistanceInfo(navData.route.avgSpeed > 0, remainLen() / 1000 / navData.route.avgSpeed, remainLen())
        }
    }

    // 剩余里程：沿轨迹从当前点到终点（米）
    private fun remainLen() = navData.gpsList.last().distance - navData.gpsList[navData.currentIndex].distance

    // 在后台线程中执行
    private fun publishRoute() {
        // Runs on a background task, so start carries on without waiting for prepare to finish.
        CallalinConfig.executeTask {
            NavRunChecker.prepare(navData)
        }
    }
}
