/*
 * Shows another user's points as a paged list on the guest profile. newInstance stores the user id
 * and the wxToken as two string arguments. For each page, requestData fetches that page through
 * GuestApi.getPoints and turns the result into item models. The adapter opens a point's detail
 * when it is tapped, and it also sends no-data and retry clicks back to this fragment.
 */
package cn.callalin.android.voyager.lib.business.ucenter.guest

import android.os.Bundle
import android.view.View
import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.point.PointUtils
import cn.callalin.android.voyager.lib.business.route.detail.adapter.RouteItemAdapter
import cn.callalin.android.voyager.lib.framework.route.Navigator

open class GuestPointListFragment : GuestBaseFragment() {

    companion object {
        /**
         * The fragment is built only through this method, so its arguments always hold both keys.
         */
        fun newInstance(userId: String, wxToken: String): GuestPointListFragment {
            val fragment = GuestPointListFragment()

            val bundle = Bundle()
            bundle.putString("key.profileUserId", userId)
            bundle.putString("key.profileWxToken", wxToken)
            fragment.arguments = bundle

            return fragment
        }
    }

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun requestData(pageModel: PageModel): List<VygBaseItemViewModel>? {
        // A new GuestApi is created for every page request, and the list always uses the fixed
        // limit of 20.
        val points = GuestApi().getPoints(userId, wxToken, pageModel)

        // The nullable list is passed on unchanged for PointUtils to convert.
        return PointUtils.toItemModels(points)
    }

    override fun createAdapter(): BaseItemAdapter<*> {
        // A point tap opens its detail using the route and point ids, with an empty string as the
        // third argument.
        return RouteItemAdapter(null, { routeId: Long, pointId: Long ->
            Navigator.openPointDetail(routeId, pointId, "")
        }, null).apply {
            // The item and retry listeners send empty-state and error clicks back to the base
            // class handlers.
            setItemClickListener(View.OnClickListener { onNoDataClick() })
            setRetryClickListener(View.OnClickListener { onErrorRetry() })
        }
    }

    /**
     * Returns a fixed label that names this page for statistics.
     */
    override fun getStatName(): String {
        return "客人态打点列表页"
    }

}
