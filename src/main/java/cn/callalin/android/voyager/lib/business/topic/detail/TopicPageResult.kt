/*
 * Mutable holder for one loaded page: the topic, filled in only for the first page, and its feed
 * view models.
 */
package cn.callalin.android.voyager.lib.business.topic.detail

import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedBaseViewModel
import cn.callalin.android.voyager.lib.business.topic.list.item.TopicItem

class TopicPageResult(
    var topicItem: TopicItem? = null,
    var feedList: MutableList<FeedBaseViewModel>? = null
)
