/*
 * Holds one topic's list data. The view and post counts it shows come from the inherited DataCount
 * as count.vCnt and count.mCnt.
 */
package cn.callalin.android.voyager.lib.business.topic.list.item

import cn.callalin.android.voyager.lib.business.feedlist.model.FeedSection
import cn.callalin.android.voyager.lib.framework.model.DataCount

open class TopicItem : DataCount() {
    var missionEntrance: FeedSection? = null
    var topicId: Long = 0
    var title = ""
    var description: String? = ""
    var cover = ""
}
