/*
 * Feed view model of type FEED_COLUMN_VIDEO that pairs its FeedItem with a FeedColumnVideo. The
 * column can be reassigned after construction.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedColumnVideo
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem

class FeedColumnVideoViewModel(feedItem: FeedItem, var column: FeedColumnVideo) :
    FeedBaseViewModel(VygBaseItemViewModel.Type.FEED_COLUMN_VIDEO, feedItem)
