/*
 * Feed view model fixed to type FEED_NORMAL that wraps a single FeedItem and adds nothing else.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem

class FeedNormalViewModel(feedItem: FeedItem) : FeedBaseViewModel(VygBaseItemViewModel.Type.FEED_NORMAL, feedItem)
