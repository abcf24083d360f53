/*
 * Feed cell holder whose only customization is supplying the circle header layout resource.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.cell

import android.view.ViewGroup

import cn.callalin.android.voyager.lib.R

class CircleHeaderItem(parent: ViewGroup) : BaseFeedItem(parent) {
    override fun getLayoutId() = R.layout.vyg__feed_circle_header
}
