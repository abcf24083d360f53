/*
 * Sends whole routes to the server for creation or update as a multipart form with one "route"
 * field holding the fastjson serialization of the route. Both calls validate the route first.
 * Creation returns the route parsed from the server's reply, or null on failure. Update returns
 * the route's id, or -1 on failure, and on success copies the server's clientUpdateTime back into
 * the route that was passed in.
 */
package cn.callalin.android.voyager.lib.business.route.detail.api

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.api.request.support.RequestConfig
import cn.callalin.android.core.http.HttpParam
import cn.callalin.android.voyager.lib.base.api.ApiConfig
import cn.callalin.android.voyager.lib.business.route.RouteValidator
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import com.alibaba.fastjson.JSON

/**
 * 与路线数据保存/修改相关的接口
 */
class RouteSaveApi : ApiConfig() {

    override fun getTimeoutConfig(): RequestConfig {
        // This override replaces the inherited timeout settings for every request made through
        // this class.
        return RequestConfig(10000L, 60000L, 60000L)
    }

    /**
     * 新增路线
     */
    @Throws(InternalException::class, ApiException::class, HttpException::class, IllegalArgumentException::class)
    fun createRoute(vygRoute: VygRoute): VygRoute? {
        // Validation errors are thrown before any request is sent.
        RouteValidator.validate(vygRoute)

        val params = mutableListOf<HttpParam>()
        params.add(HttpParam("route", JSON.toJSONString(vygRoute)))
        val response = postMultipart("/api/open/route/create.htm", params)

        return if (response.isSuccess) {
            response.getData(VygRoute::class.java)
        } else null
    }

    /**
     * 保存路线
     * @return 路线线上id，保存失败返回-1
     */
    @Throws(InternalException::class, ApiException::class, HttpException::class, IllegalArgumentException::class)
    fun updateRoute(vygRoute: VygRoute): Long {
        RouteValidator.validate(vygRoute)

        var rid = vygRoute.rid
        val jsonParam = JSON.toJSONString(vygRoute)

        // A zero or negative id is rejected before any request is sent.
        if (rid <= 0) throw IllegalArgumentException("路线线上id不正确")
        val params = mutableListOf<HttpParam>()
        params.add(HttpParam("route", jsonParam))
        val response = postMultipart("/api/open/route/update.htm", params)
        if (response.isSuccess) {
            val clientUpdateTimeObj = response.data["clientUpdateTime"]
            // Only a Long value is applied; a missing key or another type leaves clientUpdateTime
            // unchanged.
            if (clientUpdateTimeObj is Long) {
                vygRoute.clientUpdateTime = clientUpdateTimeObj
            }
        } else {
            // -1 is the failure value documented for this method; the id itself was checked to be
            // positive above.
            rid = -1
        }

        return rid
    }

}
