/*
 * Feed view model with a type chosen by the caller. It holds a FeedItem and a read-only list of
 * FeedSection entries.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedSection

class FeedSectionListViewModel(type: VygBaseItemViewModel.Type, feedItem: FeedItem, val itemList: List<FeedSection>)
    : FeedBaseViewModel(type, feedItem)
