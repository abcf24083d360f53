/*
 * Makes two blocking GET calls on ApiConfig for a site. fetchDetail parses the response data into
 * PlaceDetailModel, and addRouteToSite returns the response's success flag. Both put the ids
 * straight into the query string and can throw the declared exceptions.
 */
package cn.callalin.android.voyager.lib.business.place.detail

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.base.api.ApiConfig

class PlaceDetailApi : ApiConfig() {

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    fun fetchDetail(siteId: Long): PlaceDetailModel {
        return get("/api/open/site/detail.htm?siteId=$siteId").getData(PlaceDetailModel::class.java)
    }

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    fun addRouteToSite(siteId: Long, routeId: Long): Boolean {
        return get("/api/open/site/add-route.htm?siteId=$siteId&routeID=$routeId").isSuccess
    }
}
