/*
 * Fills a ReferCoordinateView from a ReferRoute. When there are no GPS points it hides the view;
 * otherwise it sets up a letter index row and a coordinate pager that stay in step. Tapping a
 * letter scrolls the pager to that page, and selecting a page highlights its letter and scrolls
 * the row to it. onPageSelected reads indexAdapter with !!, so bind calls bindIndex before
 * bindPager.
 */
package cn.callalin.android.voyager.lib.business.challenge.detail

import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.challenge.ReferRoute
import cn.callalin.android.voyager.lib.framework.widget.WrapHeightViewPager

/**
 * 坐标点列表 presenter
 */
class ReferCoordinatePresenter {

    private var pagerAdapter: CoordinatePagerAdapter? = null
    var indexAdapter: LetterIndexAdapter? = null
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null

    fun bind(view: ReferCoordinateView, routes: ReferRoute) {
        (view.findCachedView(R.id.tvReferTitle) as TextView).text = "坐标点"
        if (CollectionUtils.isEmpty(routes.gpsPoints)) {
            view.visibility = View.GONE
            return
        }
        view.visibility = View.VISIBLE

        bindIndex(view, routes)
        bindPager(view, routes)
    }

    /**
     * Each bind creates a new LetterIndexAdapter, so its selectedIndex starts again at 0.
     */
    fun bindIndex(view: ReferCoordinateView, routes: ReferRoute) {
        (view.findCachedView(R.id.dotRecyclerView) as RecyclerView).layoutManager =
                LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        // The callback captures view, so each tap smooth-scrolls that view's pager to the tapped
        // index.
        indexAdapter = LetterIndexAdapter(object : Function1<Int, Unit> {
            override fun invoke(index: Int) {
                (view.findCachedView(R.id.coorViewPager) as WrapHeightViewPager).setCurrentItem(index, true)
            }
        })
        indexAdapter!!.coordinates = routes.gpsPoints

        (view.findCachedView(R.id.dotRecyclerView) as RecyclerView).adapter = indexAdapter
    }

    fun bindPager(view: ReferCoordinateView, routes: ReferRoute) {
        // The pager adapter is kept across binds; only its coordinates are replaced.
        if (pagerAdapter == null) {
            pagerAdapter = CoordinatePagerAdapter()
        }

        (view.findCachedView(R.id.coorViewPager) as WrapHeightViewPager).initHeightOnLayout()

        pagerAdapter!!.coordinates = routes.gpsPoints
        (view.findCachedView(R.id.coorViewPager) as WrapHeightViewPager).offscreenPageLimit = routes.gpsPoints?.size ?: 1
        (view.findCachedView(R.id.coorViewPager) as WrapHeightViewPager).adapter = pagerAdapter
        // Removing the previous listener before adding a new one keeps repeated binds from
        // stacking listeners on the same pager.
        pageChangeListener?.let { (view.findCachedView(R.id.coorViewPager) as WrapHeightViewPager).removeOnPageChangeListener(it) }
        pageChangeListener =
                object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {
                    }

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    override fun onPageSelected(position: Int) {
                        // notifyDataSetChanged rebinds every tab, so the old tab loses its
                        // highlight and the newly selected one gains it.
                        indexAdapter!!.selectedIndex = position
                        indexAdapter!!.notifyDataSetChanged()
                        (view.findCachedView(R.id.dotRecyclerView) as RecyclerView).smoothScrollToPosition(position)
                    }
                }
        (view.findCachedView(R.id.coorViewPager) as WrapHeightViewPager).addOnPageChangeListener(pageChangeListener!!)
    }
}
