/*
 * Shows one card with the guest user's distance info, optionally drawn against province map data
 * read from a bundled asset. Each refresh calls requestData, which parses the asset and then calls
 * the guest API, wrapping both results in a single DistanceViewModel. Pull-to-refresh is on and
 * load-more is off, so the list never grows past that item. The adapter hands the presenter the
 * map-mode flag and a callback to openMap, which subclasses can override.
 */
package cn.callalin.android.voyager.lib.business.ucenter.guest

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.business.ucenter.mydistance.DistanceItemPresenter
import cn.callalin.android.voyager.lib.business.ucenter.mydistance.DistanceViewHolder
import cn.callalin.android.voyager.lib.business.ucenter.mydistance.DistanceViewModel
import cn.callalin.android.voyager.lib.business.ucenter.mydistance.ProvinceMapModel
import cn.callalin.android.voyager.lib.framework.route.PageNavigator
import cn.callalin.android.voyager.lib.util.FileUtils
import com.alibaba.fastjson.JSONArray

open class GuestDistanceFragment : GuestBaseFragment() {

    /**
     * Passed to the presenter each time one is created, so an override changes how every card is
     * drawn.
     */
    protected open fun isMapMode(): Boolean {
        return false
    }

    protected open fun openMap() {
        PageNavigator.openFootprints(userId)
    }

    override fun isPullRefreshEnabled(): Boolean {
        return true
    }

    override fun isLoadMoreEnabled(): Boolean {
        return false
    }

    override fun shouldLoadOnStart(): Boolean {
        return true
    }

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun requestData(model: PageModel?): List<DistanceViewModel> {
        val result = ArrayList<DistanceViewModel>()

        var provinces: List<ProvinceMapModel>? = null
        try {
            // If the asset can't be read or parsed, provinces stays null and the card is built
            // without map data.
            provinces = JSONArray.parseArray(FileUtils.readAsset("map.json", context), ProvinceMapModel::class.java)
        } catch (e: Exception) { }

        // API errors are not caught here and propagate to the pagination base class as the
        // declared exceptions.
        val distanceModel = GuestApi().getDistanceInfo(userId, wxToken)

        // Always returns exactly one item, whatever the API returns.
        result.add(DistanceViewModel(distanceModel, provinces))

        return result
    }

    override fun createAdapter(): BaseItemAdapter<DistanceViewModel> {
        val adapter = DistanceAdapter()
        adapter.setItemClickListener(View.OnClickListener { onLoadMore() })
        adapter.setRetryClickListener(View.OnClickListener { refresh() })
        return adapter
    }

    inner class DistanceAdapter internal constructor() : BaseItemAdapter<DistanceViewModel>() {
        override fun createCustomItemView(viewGroup: ViewGroup, i: Int): ItemView {
            return DistanceViewHolder(viewGroup)
        }

        override fun createCustomPresenter(itemView: ItemView?, i: Int): BaseItemPresenter<DistanceViewHolder, DistanceViewModel> {
            // The cast relies on createCustomItemView always producing a DistanceViewHolder.
            return DistanceItemPresenter(itemView as DistanceViewHolder, isMapMode(), { openMap() })
        }
    }

    companion object Factory {
        /**
         * The argument keys match the ones GuestBaseFragment reads for userId and wxToken.
         */
        fun newInstance(userId: String, wxToken: String): GuestDistanceFragment {
            val fragment = GuestDistanceFragment()
            val args = Bundle()
            args.putString("key.profileUserId", userId)
            args.putString("key.profileWxToken", wxToken)
            fragment.arguments = args
            return fragment
        }
    }
}
