/*
 * Wraps two user-center requests built on ApiConfig. fetchMineRoutes gets one page of liked routes
 * from LikeListApi and wraps each route in a MyRouteItemViewModel. fetchUserInfo builds a request
 * from a fixed home path and parses the response into VygUserInfo with getObject. Both methods
 * declare the API, HTTP and internal exceptions and pass them on to the caller.
 */
package cn.callalin.android.voyager.lib.business.ucenter

import android.net.Uri
import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.base.api.ApiConfig
import cn.callalin.android.voyager.lib.business.comment.like.LikeListApi
import cn.callalin.android.voyager.lib.business.ucenter.item.route.MyRouteItemViewModel
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo

class UserApi : ApiConfig() {
    private val homePath = "/api/open/user/home.htm"

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    fun fetchMineRoutes(currentPageNumber: Int): List<MyRouteItemViewModel> {

        val favorites = LikeListApi().listRoutes(currentPageNumber)
        val viewModels = ArrayList<MyRouteItemViewModel>()
        // If LikeListApi returns a null list, the method returns the empty list right away instead
        // of failing.
        for (favorite in favorites ?: return viewModels) {
            viewModels.add(MyRouteItemViewModel(favorite))
        }
        return viewModels
    }

    /**
     * 获取当前用户的个人信息。
     *
     * @return 当前用户信息
     */
    @Throws(ApiException::class, HttpException::class, InternalException::class)
    fun fetchUserInfo(): VygUserInfo {
        val uri = Uri.parse(homePath).buildUpon()
        return getObject(uri.build().toString(), VygUserInfo::class.java)
    }
}
