/*
 * Feed cell holder for the entrance layout that also exposes the layout's FixedGridLayout to
 * callers.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.cell

import android.view.ViewGroup

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.framework.widget.FixedGridLayout

class EntranceItem(parent: ViewGroup) : BaseFeedItem(parent) {
    /**
     * The cast throws if the view found for this id is null or not a FixedGridLayout.
     */
    val gridLayout: FixedGridLayout = findView(R.id.griLayout) as FixedGridLayout

    override fun getLayoutId() = R.layout.vyg__feed_item_entrance
}
