/*
 * Wraps the server's location endpoints. Create, update and the sync request send the location or
 * the id list as a multipart form field, while remove passes the id in the query string. Every
 * call goes through the inherited postMultipart or get, and failures arrive as one of the three
 * declared exceptions.
 */
package cn.callalin.android.voyager.lib.business.loc

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.http.HttpParam
import cn.callalin.android.voyager.lib.base.api.ApiConfig
import cn.callalin.android.voyager.lib.framework.model.VygLoc
import com.alibaba.fastjson.JSON

class LocationApi : ApiConfig() {

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun createLocation(loc: VygLoc): Long {
        val list = ArrayList<HttpParam>()
        // The whole VygLoc is serialised to one JSON string by fastjson and sent under the single
        // field "location".
        list.add(HttpParam("location", JSON.toJSONString(loc)))
        val aResp = postMultipart("/api/open/location/create.htm", list)
        // The new id comes back as an Int in the response data map. It is widened to Long and also
        // written into loc, so the caller's object holds the server id once this returns.
        val locId = aResp.data["locId"] as Int
        loc.locId = locId.toLong()
        return locId.toLong()
    }

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun updateLocation(loc: VygLoc): Boolean {
        val list = ArrayList<HttpParam>()
        list.add(HttpParam("location", JSON.toJSONString(loc)))
        val aResp = postMultipart("/api/open/location/update.htm", list)
        return aResp.isSuccess
    }

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun removeLocation(locId: Long): Boolean {
        val aResp = get("/api/open/location/remove.htm?locId=" + locId)
        return aResp.isSuccess
    }

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun createRequest(clientLocIds: String): List<VygLoc> {
        val list = ArrayList<HttpParam>()
        list.add(HttpParam("clientLocIds", clientLocIds))
        val aResp = postMultipart("/api/open/sync/location.htm", list)
        return aResp.getDataArray(VygLoc::class.java)
    }
}
