/*
 * Feed view model whose item type is chosen by the caller. It pairs a FeedItem with a reassignable
 * FeedSection held as missionEntrance.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedSection

class FeedMissionEntryViewModel(type: VygBaseItemViewModel.Type, feedItem: FeedItem, var missionEntrance: FeedSection) : FeedBaseViewModel(type, feedItem)
