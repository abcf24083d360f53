/*
 * View holder for the follow-feed head cell; it supplies only its layout id through getLayoutId.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.presenter

import android.view.ViewGroup
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

class FollowFeedHeadView(ui: ViewGroup) : BaseViewHolder(ui) {
    override fun getLayoutId(): Int {
        return R.layout.vyg__fragment_follow_feed_head
    }
}
