/*
 * Feed cell holder whose only job is naming the layout that AbContentPresenter fills with user,
 * title and card views.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.presenter

import android.view.ViewGroup

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.BaseFeedItem

class AbContentItem(parent: ViewGroup) : BaseFeedItem(parent) {
    override fun getLayoutId() = R.layout.vyg__feed_item_ab_content
}
