/*
 * View model that pairs a feed item with the FeedSection shown as its card, tagged with the
 * FEED_AB_CONTENT_ITEM type. AbContentPresenter reads content for both the card and the click
 * target.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.presenter

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedBaseViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedSection

class FeedAbContentViewModel(feedItem: FeedItem, val content: FeedSection)
    : FeedBaseViewModel(VygBaseItemViewModel.Type.FEED_AB_CONTENT_ITEM, feedItem)
