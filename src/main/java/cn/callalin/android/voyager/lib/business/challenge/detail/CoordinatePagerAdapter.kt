/*
 * Supplies coordinate pages to a ViewPager and reuses CoordinateItemView wrappers. destroyItem
 * detaches a page's view and queues its wrapper. instantiateItem takes a wrapper from that queue
 * before inflating a new one, then rebinds it to the requested coordinate.
 */
package cn.callalin.android.voyager.lib.business.challenge.detail

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import cn.callalin.android.voyager.lib.business.challenge.ReferCoordinate
import java.util.LinkedList

/**
 * 坐标点 PagerAdapter
 */
class CoordinatePagerAdapter : PagerAdapter() {

    /**
     * While this is null, getCount reports 0; instantiateItem reads it with !!, so it must be set
     * before the pager asks for pages.
     */
    var coordinates: List<ReferCoordinate>? = null

    private val recycledItems: LinkedList<CoordinateItemView> = LinkedList()

    override fun isViewFromObject(view: View, item: Any): Boolean {
        // Pages are keyed by their wrapper object, so a view matches when it is that wrapper's
        // itemView.
        return view == (item as CoordinateItemView).itemView
    }

    override fun getCount(): Int {
        return coordinates?.size ?: 0
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var item: CoordinateItemView? = null
        if (recycledItems.size > 0) {
            item = recycledItems.removeFirst()
        }
        if (item == null) {
            item = CoordinateItemView(container, position)
        }
        // Binding happens on every call, because a reused wrapper still shows its previous
        // coordinate.
        item.bind(container, coordinates!![position], position)
        container.addView(item.itemView)
        return item
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView((item as CoordinateItemView).itemView)
        recycledItems.add(item)
    }
}
