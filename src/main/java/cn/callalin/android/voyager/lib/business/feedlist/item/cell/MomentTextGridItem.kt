/*
 * Feed cell holder whose only customization is supplying the text-only moment grid layout
 * resource.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.cell

import android.view.ViewGroup

import cn.callalin.android.voyager.lib.R

class MomentTextGridItem(parent: ViewGroup) : BaseFeedItem(parent) {
    override fun getLayoutId() = R.layout.vyg__feed_grid_item_moment_text
}
