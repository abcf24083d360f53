/*
 * Builds the paged distance-rank requests for a user and parses each response's data into a
 * DistanceRankModel. The two calls send the same query and differ only in the period value, all or
 * month. Paging comes from the page field of the PageModel the caller passes in.
 */
package cn.callalin.android.voyager.lib.business.ucenter.rank.distance.api

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.base.api.ApiConfig
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.business.ucenter.rank.distance.DistanceRankModel

class DistanceRankApi : ApiConfig() {
    /**
     * The declared exceptions surface to Java callers. The result is nullable, so a response
     * without parsable data has to be handled by the caller.
     */
    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun getAllRank(pageModel: PageModel, uid: String): DistanceRankModel? {
        return get("/api/open/milestone/rank-list.htm?uid=$uid&period=all&page=${pageModel.page}").getData(DistanceRankModel::class.java)
    }

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun getMonthRank(pageModel: PageModel, uid: String): DistanceRankModel? {
        return get("/api/open/milestone/rank-list.htm?uid=$uid&period=month&page=${pageModel.page}").getData(DistanceRankModel::class.java)
    }
}
