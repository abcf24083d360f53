/*
 * Shared base for feed item view models: holds an item type, the FeedItem shown, and a
 * follow-button flag.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem

open class FeedBaseViewModel(type: VygBaseItemViewModel.Type, val feedItem: FeedItem) : VygBaseItemViewModel(type) {

    var showFollowBtn = true

    /**
     * Used when no item is supplied: it hands the primary constructor a newly built empty
     * FeedItem().
     */
    constructor(type: VygBaseItemViewModel.Type) : this(type, FeedItem())

}
