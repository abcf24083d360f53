/*
 * Personal distance page built on GuestDistanceFragment: it turns on map mode, builds its single
 * list item from bundled province map data plus distance data, and opens the footprints page for
 * the map. A broadcast receiver is registered in initView and unregistered in onDestroy. It
 * refreshes the page on every login or logout broadcast, so the content switches between server
 * data and an empty model.
 */
package cn.callalin.android.voyager.lib.business.ucenter.mydistance

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.business.ucenter.guest.GuestDistanceFragment
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.route.PageNavigator
import cn.callalin.android.voyager.lib.util.FileUtils
import com.alibaba.fastjson.JSONArray

/**
 * 个人 - 我的里程页
 */
class MyDistanceFragment : GuestDistanceFragment() {

    private val distanceReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("cn.callalin.android.account.ACTION_LOGINED" == intent.action) {
                // Login and logout lead to the same refreshData(true) call, because requestData
                // checks the login state itself on every call.
                refreshData(true)
            } else if ("cn.callalin.android.account.ACTION_LOGOUT" == intent.action) {
                refreshData(true)
            }
        }
    }

    override fun initView(contentView: View) {
        super.initView(contentView)
        val filter = IntentFilter()
        filter.addAction("cn.callalin.android.account.ACTION_LOGINED")
        filter.addAction("cn.callalin.android.account.ACTION_LOGOUT")

        CallalinConfig.getBroadcastManager().registerReceiver(distanceReceiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        CallalinConfig.getBroadcastManager().unregisterReceiver(distanceReceiver)
    }

    override fun isMapMode(): Boolean {
        return true
    }

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun requestData(model: PageModel?): List<DistanceViewModel> {
        val viewModels = arrayListOf<DistanceViewModel>()

        // Any failure reading or parsing map.json yields a null map list, and
        // DistanceItemPresenter hides the map for a null list instead of the request failing.
        val mapModel = try {
            JSONArray.parseArray(FileUtils.readAsset("map.json", context), ProvinceMapModel::class.java)
        } catch (e: Exception) {
            null
        }

        // Logged-out users get an empty DistanceModel with no network call; exceptions from a
        // logged-in request propagate out of requestData.
        val distanceModel = if (AccountHelper.isLoggedIn()) {
            DistanceRequest().fetchDistanceModel()
        } else {
            DistanceModel()
        }
        viewModels.add(DistanceViewModel(distanceModel, mapModel))

        return viewModels
    }

    override fun openMap() {
        PageNavigator.openFootprints("")
    }

}
