/*
 * Feed view model of type CIRCLE_ENTRANCE that holds a FeedItem and a read-only list of
 * FeedSection entries, fixed at construction.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedSection

class FeedEntranceViewModel(feedItem: FeedItem, val itemList: List<FeedSection>)
    : FeedBaseViewModel(VygBaseItemViewModel.Type.CIRCLE_ENTRANCE, feedItem)
