/*
 * Feed view model of type CIRCLE_TOPIC that holds its FeedItem and a read-only list of FeedTopic
 * entries, fixed at construction.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedTopic

class FeedTopicViewModel(item: FeedItem, val itemList: List<FeedTopic>) : FeedBaseViewModel(VygBaseItemViewModel.Type.CIRCLE_TOPIC, item)
