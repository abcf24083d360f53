/*
 * Shows a paged list of another user's routes. newInstance stores the user id and token in the
 * arguments, and the lazy fields read them back. requestData fetches each page through GuestApi
 * and wraps every route in a MyRouteItemViewModel, which UserCenterAdapter then displays.
 */
package cn.callalin.android.voyager.lib.business.ucenter.guest

import android.os.Bundle
import android.view.View

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.business.ucenter.UserCenterAdapter
import cn.callalin.android.voyager.lib.business.ucenter.item.route.MyRouteItemViewModel
import cn.callalin.android.voyager.lib.util.DisplayUtils

/**
 * @desc 客态我的路线列表
 */
open class GuestRouteListFragment : VygPaginationFragment<MyRouteItemViewModel>() {
    /**
     * These keys must match the ones newInstance writes. A fragment created without those
     * arguments passes empty strings to getRoutes.
     */
    private val userId by lazy {
        arguments?.getString("key.profileUserId" ) ?: ""
    }
    private val wxToken by lazy {
        arguments?.getString("key.profileWxToken" ) ?: ""
    }

    override fun initView(contentView: View) {
        super.initView(contentView)

        // The loading view gets 300dp of bottom padding and the list gets 16dp. With clipToPadding
        // off, the list still draws items into that 16dp band while scrolling, so the last item
        // can scroll clear of the bottom edge.
        loadingView.setPadding(0, 0, 0, DisplayUtils.dpToPx(300f))
        recyclerView.setPadding(0, 0, 0, DisplayUtils.dpToPx(16f))
        recyclerView.clipToPadding = false
    }

    override fun showPlaceholderOnEmpty(): Boolean = true

    override fun isLoadMoreEnabled(): Boolean = true

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun requestData(pageModel: PageModel): List<MyRouteItemViewModel>? {
        val list = mutableListOf<MyRouteItemViewModel>()
        // A null result is not treated as an error: the empty list is returned, so the page counts
        // as having no items. Exceptions from getRoutes are not caught here; they propagate to the
        // caller.
        val vygRoutes = GuestApi().getRoutes(userId, wxToken, pageModel)
        vygRoutes?.mapTo(list) {
            MyRouteItemViewModel(it)
        }
        return list
    }

    /**
     * Clicks on the adapter's no-data and error views are routed to the base fragment's
     * onNoDataClick and onErrorRetry.
     */
    override fun createAdapter(): BaseItemAdapter<*> = UserCenterAdapter(View.OnClickListener { onNoDataClick() }, View.OnClickListener { onErrorRetry() })

    override fun getStatName(): String = "客人态路线列表页"

    companion object {
        fun newInstance(userId: String, wxToken: String): GuestRouteListFragment {
            val fragment = GuestRouteListFragment()
            val bundle = Bundle()
            bundle.putString("key.profileUserId", userId)
            bundle.putString("key.profileWxToken", wxToken)
            fragment.arguments = bundle
            return fragment
        }
    }
}
