/*
 * Requests one page of a mission's ranking, putting the page number and mission id into the query
 * and parsing the entries as UserRank through the inherited getList.
 */
package cn.callalin.android.voyager.lib.business.challenge.rank.item

import cn.callalin.android.voyager.lib.base.api.ApiConfig
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.business.challenge.detail.model.UserRank

class RankListFetcher : ApiConfig() {

    fun fetchRankList(pageModel: PageModel, missionId: Long): List<UserRank> {
        return getList("/api/open/mission/rank-list.htm?page=${pageModel.page}&missionId=$missionId", UserRank::class.java)
    }
}
