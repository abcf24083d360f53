/*
 * Supplies route pages to a ViewPager, each page being a RouteItemPresenter's itemView. Pages that
 * are destroyed go into a pool, and instantiateItem reuses them before creating new presenters.
 */
package cn.callalin.android.voyager.lib.business.challenge.detail.item.presenter

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

import cn.callalin.android.voyager.lib.framework.model.VygRoute

import java.util.LinkedList

class RoutePagerAdapter: PagerAdapter(){

    private var routes : MutableList<VygRoute>? = null

    fun setRoutes(routes: MutableList<VygRoute>?){
        this.routes = routes
    }

    /**
     * Holds presenters whose views destroyItem has detached, ready for reuse.
     */
    private val viewPool = LinkedList<RouteItemPresenter>()

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var item : RouteItemPresenter? = null

        if(viewPool.size > 0){
            item = viewPool.removeFirst()
        }

        // A new presenter is created only when the pool was empty.
        if(item == null){
            item = RouteItemPresenter(container)
        }
        // A position with no route, including when routes is null, resets the page's views instead
        // of binding it.
        routes?.getOrNull(position)?.run {
            item.bind(this)
        } ?: run {
            item.resetViews()
        }

        val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        container.addView(item.itemView, lp)

        // The presenter itself is the page key, matched back to its view in isViewFromObject.
        return item
    }

    override fun getCount(): Int {
        // A null list counts as zero pages.
        return routes?.size ?: 0
    }

    override fun destroyItem(container: ViewGroup, position: Int, itemObject: Any) {
        container.removeView((itemObject as RouteItemPresenter).itemView)
        viewPool.add(itemObject)
    }

    override fun isViewFromObject(view: View, itemObject: Any): Boolean {
        return view == (itemObject as RouteItemPresenter).itemView
    }
}
