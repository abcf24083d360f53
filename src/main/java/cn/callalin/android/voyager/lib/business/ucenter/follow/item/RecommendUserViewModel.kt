/*
 * Carries the recommended users for one card and whether its bottom title shows, which is hidden
 * by default. It is typed RECOMMEND_USER_ITEM and wraps an empty FeedItem.
 */
package cn.callalin.android.voyager.lib.business.ucenter.follow.item

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedBaseViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem
import cn.callalin.android.voyager.lib.business.ucenter.follow.RecommendUser

class RecommendUserViewModel(val recommendUser: RecommendUser, val showBottomTile: Boolean = false)
    : FeedBaseViewModel(VygBaseItemViewModel.Type.RECOMMEND_USER_ITEM, FeedItem())
