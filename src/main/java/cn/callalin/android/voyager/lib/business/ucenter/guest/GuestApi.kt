/*
 * Loads another user's public profile data for a guest view: the user's info, distance totals, and
 * paged lists of routes, points and moments. Each method sends a GET request through the inherited
 * get helper, passing the viewed user's id and the wxToken as query parameters. The response's
 * data is then decoded either as a single object or as an array. The three list methods take the
 * page number from the PageModel and always ask for 20 items per page.
 */
package cn.callalin.android.voyager.lib.business.ucenter.guest

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.base.api.ApiConfig
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.business.moment.model.Moment
import cn.callalin.android.voyager.lib.business.ucenter.mydistance.DistanceModel
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo

class GuestApi : ApiConfig() {

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun getUserInfo(userId: String, wxToken: String): VygUserInfo {
        // The id and token are placed into the path as they are, and the data is decoded as one
        // VygUserInfo.
        return get("/api/open/user/visit.htm?uid=$userId&wxToken=$wxToken").getData(VygUserInfo::class.java)
    }

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun getDistanceInfo(userId: String, wxToken: String): DistanceModel {
        // The response is decoded as a single DistanceModel object rather than as a list.
        return get("/api/open/milestone/visit.htm?uid=$userId&wxToken=$wxToken").getData(DistanceModel::class.java)
    }

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun getRoutes(userId: String, wxToken: String, pageModel: PageModel): List<VygRoute>? {
        // Only pageModel.page is read; the page size stays 20 here. The result is nullable because
        // getDataArray returns a nullable list.
        return get("/api/open/route/visit.htm?uid=$userId&wxToken=$wxToken&page=${pageModel.page}&limit=20").getDataArray(VygRoute::class.java)
    }

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun getPoints(userId: String, wxToken: String, pageModel: PageModel): List<VygPoint>? {
        return get("/api/open/point/visit.htm?uid=$userId&wxToken=$wxToken&page=${pageModel.page}&limit=20").getDataArray(VygPoint::class.java)
    }

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun getMoments(userId: String, wxToken: String, pageModel: PageModel): List<Moment>? {
        return get("/api/open/moment/visit.htm?uid=$userId&wxToken=$wxToken&page=${pageModel.page}&limit=20").getDataArray(Moment::class.java)
    }

}
