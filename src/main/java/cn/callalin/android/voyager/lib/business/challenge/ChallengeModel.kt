/*
 * Holds one challenge as read from the server: its id, status and times, its descriptive texts,
 * participant counts, the user's participation and rank, and nested sections for prizes, rankings,
 * moments, notifications, routes and the place. Every field is mutable and starts at zero or null,
 * so any value the response omits keeps that default. ChallengeApi fills it when fetching a single
 * challenge or the list. It implements Serializable, so any nested types it holds must also be
 * serializable for that to succeed.
 */
package cn.callalin.android.voyager.lib.business.challenge

import cn.callalin.android.voyager.lib.business.challenge.detail.model.AwardsSection
import cn.callalin.android.voyager.lib.business.challenge.detail.model.MomentSection
import cn.callalin.android.voyager.lib.business.challenge.detail.model.UserRank
import cn.callalin.android.voyager.lib.business.challenge.detail.model.UserRankSection
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedSection
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel

import java.io.Serializable

class ChallengeModel : Serializable {
    /**
     * The same id that ChallengeApi sends as the missionId query parameter.
     */
    var missionId: Long = 0          // : 本次挑战的id
    var status: Int = 0              // : [0 未开始，1 已开始， 9 已结束]
    var startTime: Long = 0          // : 开始时间
    var endTime: Long = 0            // : 结束的时间
    var title: String? = null      // : 本次挑战的描述
    var description: String? = null // : 本次挑战的简介
    var icon: String? = null        // : 挑战的图标url
    var videoUrl: String? = null    // : 视频url
    var challenge: String? = null   // : 挑战任务描述
    var goal: String? = null        // : 挑战的目标描述
    var rules: String? = null       // : 挑战的规则描述
    var siteTitle: String? = null   // : 地点标题
    var infos: List<Info>? = null         // : 挑战的亮点描述
    var prizes: AwardsSection? = null      // : 挑战的奖品描述
    var challengerCount: Int = 0     // : 挑战者人数
    var completeCount: Int = 0       // : 挑战完成者人数
    var memberStatus: Int = 0        // : 参与状态
    var myRank: UserRank? = null         // : 我的排名
    var rank: UserRankSection? = null    // :挑战的排行榜
    var news: MomentSection? = null      // : 挑战的动态
    var descImages: List<String>? = null  // :参与流程
    var routes: ReferRoute? = null        // 推荐路线
    var notify: FeedSection? = null       // 挑战的通知
    var site: PlaceModel? = null       // 挑战的地点
    /**
     * Compare status against these names rather than raw numbers; a finished challenge is 9, not
     * 2, and any other code matches none of them.
     */
    companion object {
        const val ChallengeStatusFuture = 0
        const val ChallengeStatusDoing = 1
        const val ChallengeStatusFinished = 9
    }
}
