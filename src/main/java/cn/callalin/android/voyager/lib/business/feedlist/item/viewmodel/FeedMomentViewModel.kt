/*
 * Feed view model that pairs a FeedItem with a reassignable Moment under a type chosen by the
 * caller. Its companion builds a new list of models whose FeedItem and Moment objects are rebuilt
 * rather than shared with the source list.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem
import cn.callalin.android.voyager.lib.business.moment.model.Moment
import com.alibaba.fastjson.JSON

class FeedMomentViewModel(type: VygBaseItemViewModel.Type, feedItem: FeedItem, var moment: Moment)
    : FeedBaseViewModel(type, feedItem) {

    companion object {

        // Deep copy through a JSON round trip of the feed item and moment
        @JvmStatic
        fun copyList(list: List<FeedMomentViewModel>?): List<FeedMomentViewModel> {
            val copies = ArrayList<FeedMomentViewModel>()
            // A null list gives an empty result, not null. Items are copied in the input's order.
            list?.forEach {
                val feedItem = JSON.parseObject(JSON.toJSONString(it.feedItem),
                    FeedItem::class.java)
                val moment = JSON.parseObject(JSON.toJSONString(it.moment),
                    Moment::class.java)
                // Only type, feedItem and moment carry over to the copy, so showFollowBtn on each
                // copy starts at its default of true.
                copies.add(FeedMomentViewModel(it.type, feedItem, moment))
            }
            return copies
        }
    }
}
