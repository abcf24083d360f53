/*
 * Wraps the point endpoints as blocking calls made through the get and postMultipart helpers
 * inherited from ApiConfig. These cover reading route sign conditions and creating, updating,
 * viewing and removing a point. Create and update validate the point first, then send it as one
 * multipart field holding its fastjson serialization.
 */
package cn.callalin.android.voyager.lib.business.point.api

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.http.HttpParam
import cn.callalin.android.voyager.lib.base.api.ApiConfig
import cn.callalin.android.voyager.lib.business.route.RouteValidator
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.model.VygRoadCondition
import com.alibaba.fastjson.JSON

/**
 * 地图打点Api
 */
class PointApi : ApiConfig() {

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun fetchRouteSigns(): List<VygRoadCondition> {
        return get("/api/open/config/route-sign.htm").getDataArray(VygRoadCondition::class.java)
    }

    @Throws(InternalException::class, ApiException::class, HttpException::class, IllegalArgumentException::class)
    fun createPoint(point: VygPoint): Long {
        // Validation comes before any request is built, so a point that RouteValidator rejects
        // never reaches the server.
        RouteValidator.validate(point)

        val params = ArrayList<HttpParam>()
        // The whole point goes out as a single "point" form field of JSON, so whatever fastjson
        // serializes from VygPoint is what the server receives.
        params.add(HttpParam("point", JSON.toJSONString(point)))

        val httpResult = postMultipart("/api/open/point/create.htm", params)
        // On failure the result is 0L and pid is left unchanged; for example, success with pointId
        // 57 sets point.pid to 57 and returns 57.
        val pointId = if (httpResult.isSuccess) httpResult.data.getLongValue("pointId") else 0L
        if (httpResult.isSuccess) {
            point.pid = pointId
        }
        return pointId
    }

    @Throws(InternalException::class, ApiException::class, HttpException::class, IllegalArgumentException::class)
    fun updatePoint(point: VygPoint): Boolean {
        RouteValidator.validate(point)

        val params = ArrayList<HttpParam>()
        params.add(HttpParam("point", JSON.toJSONString(point)))
        return postMultipart("/api/open/point/update.htm", params).isSuccess
    }

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun fetchPoint(id: Long): VygPoint {
        return get("/api/open/point/view.htm?pointId=" + id).getData(VygPoint::class.java)
    }

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun deletePoint(id: Long): Boolean {
        // Removal is a GET request, and only the result's success flag is returned.
        return get("/api/open/point/remove.htm?pointId=" + id)
                .isSuccess
    }

}
