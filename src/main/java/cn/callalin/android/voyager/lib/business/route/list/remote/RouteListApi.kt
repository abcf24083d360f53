/*
 * Builds the request paths for recommended routes and hot areas and decodes the responses through
 * helpers inherited from ApiConfig. Both methods declare the three core exception types for
 * callers to handle.
 */
package cn.callalin.android.voyager.lib.business.route.list.remote

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.base.api.ApiConfig
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.business.route.list.item.viewmodel.RouteListModel
import cn.callalin.android.voyager.lib.business.route.list.model.HotAreaModel

class RouteListApi : ApiConfig() {

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun getRecommendRoutes(pageModel: PageModel, cityCode: String): RouteListModel? {
        // The city code and page number are inserted into the query without escaping.
        val url = "/api/open/route/recommend.htm?cityFilterCode=$cityCode&&page=${pageModel.page}"
        return get(url).getData(RouteListModel::class.java)
    }

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun getHotAreas(): HotAreaModel {
        val url = "/api/open/route/hot-cities.htm?"
        // The cast makes a null or wrongly typed result throw here instead of being returned.
        return getObject(url, HotAreaModel::class.java) as HotAreaModel
    }
}
