/*
 * Pages a ViewPager over routes, with one page per route. Pages removed in destroyItem are parked
 * in a queue and reused by later instantiateItem calls instead of being built again. The holder
 * itself is the page key that isViewFromObject matches.
 */
package cn.callalin.android.voyager.lib.business.place.detail.item.header

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

import cn.callalin.android.voyager.lib.framework.model.VygRoute

import java.util.LinkedList

class RoutePagerAdapter : PagerAdapter() {

    /**
     * Null counts as zero pages.
     */
    var routes: List<VygRoute>? = null

    private val recycledViews = LinkedList<RouteLinkViewHolder>()

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var viewHolder: RouteLinkViewHolder? = null
        // Takes the oldest parked holder if there is one; otherwise a new holder is built for the
        // container.
        if (recycledViews.size > 0) {
            viewHolder = recycledViews.removeFirst()
        }
        if (viewHolder == null) {
            viewHolder = RouteLinkViewHolder(container)
        }
        // Only called for positions below getCount, so routes is non-null here.
        viewHolder.bind(routes!![position])
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        container.addView(viewHolder.itemView, params)
        return viewHolder
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val viewHolder = `object` as RouteLinkViewHolder
        container.removeView(viewHolder.itemView)
        // The detached holder stays in the pool for the next page.
        recycledViews.add(viewHolder)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == (`object` as RouteLinkViewHolder).itemView
    }

    override fun getCount() = routes?.size ?: 0

}
