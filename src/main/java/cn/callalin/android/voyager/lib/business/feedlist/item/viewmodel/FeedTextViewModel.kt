/*
 * Feed view model fixed to type CIRCLE_TEXT that wraps a single FeedItem and adds nothing else.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem

class FeedTextViewModel(item: FeedItem) : FeedBaseViewModel(VygBaseItemViewModel.Type.CIRCLE_TEXT, item)
