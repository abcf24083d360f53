/*
 * Feed view model of type CIRCLE_THEME_PLAY that holds its FeedItem plus a list of further
 * FeedItems.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem

class FeedThemePlayViewModel(item: FeedItem, val itemList: List<FeedItem>) : FeedBaseViewModel(VygBaseItemViewModel.Type.CIRCLE_THEME_PLAY, item)
