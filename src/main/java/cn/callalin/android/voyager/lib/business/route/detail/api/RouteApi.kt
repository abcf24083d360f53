/*
 * Wraps GET endpoints that read, delete, or change the visibility of a route by its id, using the
 * inherited get helper. Ids and flags go straight into the query string. The two read calls parse
 * the response data into model classes, while delete and visibility return only the response's
 * success flag.
 */
package cn.callalin.android.voyager.lib.business.route.detail.api

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.base.api.ApiConfig
import cn.callalin.android.voyager.lib.framework.model.SiteGroup
import cn.callalin.android.voyager.lib.framework.model.VygRoute

class RouteApi : ApiConfig() {

    /**
     * 获取路线内容
     */
    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun getRoute(id: Long): VygRoute {
        return get("/api/open/route/view.htm?routeId=$id").getData(VygRoute::class.java)
    }

    // 查询路线绑定的点组
    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun getSiteGroup(id: Long): SiteGroup? {
        return get("/api/open/route/sites.htm?routeId=$id").getData(SiteGroup::class.java)
    }

    // 删除路线
    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun deleteRoute(id: Long, deletePoint: Boolean): Boolean {
        // Kotlin renders the Boolean as "true" or "false" in the query string.
        val response = get("/api/open/route/delete.htm?routeId=$id&delPoint=$deletePoint")
        return response.isSuccess()
    }

    /**
     * 修改公开属性
     */
    fun setRouteOpen(id: Long, isOpen: Boolean): Boolean {
        val response = get("/api/open/route/simple-edit.htm?routeId=$id&open=$isOpen")
        return response.isSuccess()
    }
}
