/*
 * Requests challenge data from the server through the inherited get helper and turns each response
 * into the type its caller needs. The four results are a single ChallengeModel, the full challenge
 * list as item view models, the UserRank returned after joining, and a success flag for publishing
 * a moment. Every method builds a relative URL, calls get, then reads the response. Failures
 * surface as the declared internal, API or HTTP exceptions.
 */
package cn.callalin.android.voyager.lib.business.challenge

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.base.api.ApiConfig
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.business.challenge.detail.model.UserRank
import cn.callalin.android.voyager.lib.business.challenge.list.item.ChallengeItemViewModel

class ChallengeApi : ApiConfig() {
    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun fetchChallenge(challengeId: Long): ChallengeModel {
        // The id is appended as the missionId query parameter, so id 42 gives a URL ending in
        // missionId=42.
        val url = "/api/open/mission/detail.htm?missionId=" + challengeId
        val apiResponse = get(url)
        return apiResponse.getData(ChallengeModel::class.java)
    }

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun fetchChallengeList(pageModel: PageModel): List<ChallengeItemViewModel>? {
        val url = "/api/open/mission/all.htm"
        val apiResponse = get(url)
        // A null data array yields null rather than an empty list; otherwise each parsed
        // ChallengeModel becomes one item view model, in response order.
        return apiResponse.getDataArray(ChallengeModel::class.java)?.map { ChallengeItemViewModel(it) }
    }

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun joinChallenge(challengeId: Long): UserRank {
        val url = "/api/open/mission/join.htm?missionId=" + challengeId
        val apiResponse = get(url)
        // The join response's data is parsed as a UserRank.
        return apiResponse.getData(UserRank::class.java)
    }

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun publishMoment(challengeId: Long): Boolean {
        val url = "/api/open/mission/pub-moment.htm?missionId=" + challengeId
        val apiResponse = get(url)
        // Only the response's success flag is returned, and any data it carries is ignored.
        return apiResponse.isSuccess
    }

}
