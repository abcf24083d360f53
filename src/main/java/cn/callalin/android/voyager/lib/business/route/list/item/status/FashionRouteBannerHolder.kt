/*
 * Renders a list header with a paged banner of fashion routes, a row of thumbnail indicators
 * ending in a "more" entry, a city label and a search button. Each bind rebuilds the pager adapter
 * and the indicators from model.fashionRoute, or hides the banner root when there is none.
 * Selecting a page moves the indicator highlight and shows a blurred copy of that page's cover as
 * the background. Each blur runs on a background task and is cached per item index. A Handler task
 * advances the pager every few seconds while the view is attached and more than one item exists.
 */
package cn.callalin.android.voyager.lib.business.route.list.item.status

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.support.v4.view.ViewPager
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.route.RouterFacade
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.message.view.RoundedImageView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.feedlist.banner.BannerItemFactory
import cn.callalin.android.voyager.lib.business.feedlist.banner.BannerPagerAdapter
import cn.callalin.android.voyager.lib.business.feedlist.banner.BannerViewHolder
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem
import cn.callalin.android.voyager.lib.business.route.list.item.download.FashionRouteItem
import cn.callalin.android.voyager.lib.business.route.list.item.viewmodel.FashionRouteViewModel
import cn.callalin.android.voyager.lib.business.search.SearchLauncher
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.imageload.ImageLoadCallback
import cn.callalin.android.voyager.lib.framework.widget.SafeViewPager
import cn.callalin.android.voyager.lib.framework.widget.ScaleFrameLayout
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.FastBlur

/**
 * Presenter for a FashionRouteItem; onCityClick runs whenever the city label is tapped, whether or
 * not a banner is shown.
 */
class FashionRouteBannerHolder(
    ui: FashionRouteItem,
    val onCityClick: () -> Unit
) : BaseItemPresenter<FashionRouteItem, FashionRouteViewModel>(ui) {

    /**
     * Inflates pager pages, indicator thumbnails and the "more" entry.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Indicator whose selectedView is currently shown; onPageSelected hides this one before
     * showing the new one, which keeps a single highlight as long as this reference stays in step.
     */
    private var selectedIndicator: View? = null

    /**
     * All auto-scroll posts and removals go through this one Handler, so removeCallbacks can
     * cancel a pending step.
     */
    private val handler = Handler()

    /**
     * Blurred backgrounds keyed by item index, not pager position; setupPager clears them so a
     * rebind with new items never shows an old blur.
     */
    private val backgroundBitmaps = SparseArray<Bitmap>()

    /**
     * Wait before each automatic advance, including the first after attach or after a manual
     * indicator tap.
     */
    private val autoScrollDelayMs = 4000L

    /**
     * A single shared instance, which is what lets removeCallbacks find and cancel it.
     */
    private val autoScrollTask = AutoScrollTask()

    private val bannerAdapter = BannerAdapterListener()

    override fun needsAttachListener(): Boolean {
        return true
    }

    override fun onViewAttached(v: View?) {
        super.onViewAttached(v)
        // Auto-scroll runs only while the item view is attached; detaching removes the pending
        // step.
        startAutoScroll()
    }

    override fun onViewDetached(v: View?) {
        super.onViewDetached(v)
        stopAutoScroll()
    }

    override fun bind(viewModel: FashionRouteViewModel, position: Int) {
        super.bind(viewModel, position)

        // Without a fashionRoute only the root is hidden, and the old pager and indicators stay in
        // place; the city label below is bound in both branches.
        if (model.fashionRoute == null) {
            ui.itemView.findViewById<ScaleFrameLayout>(R.id.fashionRouteRoot).visibility = View.GONE
        } else {
            ui.itemView.findViewById<ScaleFrameLayout>(R.id.fashionRouteRoot).visibility = View.VISIBLE
            setupPager()
            setupIndicators()
            ui.itemView.findViewById<ImageView>(R.id.searchIv).setOnClickListener(SearchClickListener)
        }
        ui.itemView.findViewById<TextView>(R.id.cityTv).setOnClickListener({ this.onCityClick() })
        ui.itemView.findViewById<TextView>(R.id.cityTv).text = model.selectCity
    }

    private fun setupPager() {
        // A new adapter is made on every bind, and bannerAdapter creates and fills its pages from
        // the model.
        val pagerAdapter = BannerPagerAdapter(context, bannerAdapter)
        pagerAdapter.setItems(model.fashionRoute?.itemList)
        ui.itemView.findViewById<SafeViewPager>(R.id.fashionRouteVp).adapter = pagerAdapter
        backgroundBitmaps.clear()
        // The limit is the item count, or 1 when the list is null, so every page stays alive as a
        // pager child where onPageSelected searches for covers by tag.
        ui.itemView.findViewById<SafeViewPager>(R.id.fashionRouteVp)
                .offscreenPageLimit = model.fashionRoute?.itemList?.size ?: 1
        ui.itemView.findViewById<SafeViewPager>(R.id.fashionRouteVp).pageMargin = DisplayUtils.dpToPx(20f)
        // Clearing first stops a rebind from adding a second copy of the listener, which would run
        // the selection work twice.
        ui.itemView.findViewById<SafeViewPager>(R.id.fashionRouteVp).clearOnPageChangeListeners()
        ui.itemView.findViewById<SafeViewPager>(R.id.fashionRouteVp).addOnPageChangeListener(pageChangeListener)
    }

    /**
     * Indicators are added in item order, then the "more" entry, so child index i of indicatorLl
     * is item i, which onPageSelected uses through getChildAt.
     */
    private fun setupIndicators() {
        ui.itemView.findViewById<LinearLayout>(R.id.indicatorLl).removeAllViews()

        val itemList = model.fashionRoute?.itemList

        itemList?.forEachIndexed { i, item ->
            val indicator = inflater.inflate(R.layout.vyg__banner_fashion_route_indicator,
                    ui.itemView.findViewById<LinearLayout>(R.id.indicatorLl), false)
            ui.itemView.findViewById<LinearLayout>(R.id.indicatorLl).addView(indicator)

            // Item 0 starts highlighted to match the pager's first page, and its cover load also
            // seeds the background blur.
            if (i == 0) {
                selectedIndicator = indicator
                selectedIndicator?.findViewById<View>(R.id.selectedView)?.visibility = View.VISIBLE

                // The first cover also supplies the initial blurred background
                AsImage.ofBitmap(item.cover)
                        .setCallback(CoverLoadListener(indicator))
                        .setPlaceholder(R.color.vyg__image_default)
                        .into(indicator.findViewById<RoundedImageView>(R.id.indicatorCoverIv))
            } else {
                // These thumbnails load without a callback; their blurred backgrounds are made
                // later, when their page is selected.
                AsImage.ofBitmap(item.cover)
                        .setPlaceholder(R.color.vyg__image_default)
                        .into(indicator.findViewById<RoundedImageView>(R.id.indicatorCoverIv))
            }

            indicator.setOnClickListener(IndicatorClickListener(i))
        }

        // The "more" entry sits at child index equal to the item count, which the modulo in
        // onPageSelected never produces.
        val moreIndicator = inflater.inflate(R.layout.vyg__banner_fashion_route_more,
                ui.itemView.findViewById<LinearLayout>(R.id.indicatorLl), false)
        ui.itemView.findViewById<LinearLayout>(R.id.indicatorLl).addView(moreIndicator)
        moreIndicator.setOnClickListener {
            RouterFacade.openUrl(model.fashionRoute?.navProtocol)
        }
    }


    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            // Positions wrap by item count; for example, with 3 items, position 4 maps to item 1.
            val itemPosition = position % model.fashionRoute?.itemList!!.size
            val indicator = ui.itemView.findViewById<LinearLayout>(R.id.indicatorLl).getChildAt(itemPosition)
            // If getChildAt returns null the old highlight is hidden but the reference is kept, so
            // no indicator shows as selected.
            selectedIndicator?.findViewById<View>(R.id.selectedView)?.visibility = View.GONE
            if (indicator != null) {
                indicator.findViewById<View>(R.id.selectedView).visibility = View.VISIBLE
                selectedIndicator = indicator
            }

            // Blur the page cover off the main thread once and cache it as the background
            if (backgroundBitmaps.get(itemPosition) == null) {
                val pager = ui.itemView.findViewById<SafeViewPager>(R.id.fashionRouteVp)
                val childAt = (0 until pager.childCount).map { pager.getChildAt(it) }
                        .firstOrNull { it.findViewById<ImageView>(R.id.coverIv)?.getTag(R.id.coverIv) == itemPosition }
                if (childAt != null) {
                    val imageView = childAt.findViewById<ImageView>(R.id.coverIv)
                    // If the cover has not loaded yet, there is no BitmapDrawable, so nothing is
                    // blurred or cached and a later selection of this item tries again.
                    val drawable = imageView.drawable as? BitmapDrawable
                    val bitmap = drawable?.bitmap
                    if (bitmap != null) {
                        // The blur runs through CallalinConfig.executeTask, and the result is
                        // cached and displayed inside the block passed to ToastUtils.post.
                        CallalinConfig.executeTask(Runnable {
                            try {
                                val blurredBitmap = FastBlur.blur(bitmap, 50, false)
                                ToastUtils.post {
                                    backgroundBitmaps.put(itemPosition, blurredBitmap)
                                    ui.itemView.findViewById<ImageView>(R.id.backgroundIv).setImageBitmap(blurredBitmap)
                                }

                            } catch (e: Exception) {
                            }
                        })
                    }
                }
            } else {
                // On a cache hit the stored blur is shown directly, with no new work.
                ui.itemView.findViewById<ImageView>(R.id.backgroundIv).setImageBitmap(backgroundBitmaps.get(itemPosition))
            }
        }
    }

    private fun hasMultiplePages(): Boolean {
        // A null route or list counts as size 0, so auto-scroll needs at least two items.
        return model.fashionRoute?.itemList?.size ?: 0 > 1
    }

    private fun startAutoScroll() {
        if (hasMultiplePages()) {
            // Removing before posting keeps at most one step pending, so repeated attaches do not
            // stack timers.
            handler.removeCallbacks(autoScrollTask)
            handler.postDelayed(autoScrollTask, autoScrollDelayMs)
        }
    }

    private fun stopAutoScroll() {
        handler.removeCallbacks(autoScrollTask)
    }

    /**
     * Each run moves one page forward and reschedules itself; the chain ends when stopAutoScroll
     * removes it or when hasMultiplePages is false at run time.
     */
    private inner class AutoScrollTask : Runnable {
        override fun run() {
            if (hasMultiplePages()) {
                val currentItem = ui.itemView.findViewById<SafeViewPager>(R.id.fashionRouteVp).currentItem
                // The index is not wrapped here; onPageSelected maps the new position back to an
                // item with the modulo.
                ui.itemView.findViewById<SafeViewPager>(R.id.fashionRouteVp).setCurrentItem(currentItem + 1, true)
                handler.postDelayed(this, autoScrollDelayMs)
            }
        }
    }

    /**
     * Attached only to the first indicator: it sets that thumbnail and blurs the same bitmap into
     * backgroundBitmaps[0], so a background is shown before any page change.
     */
    private inner class CoverLoadListener(private val indicator: View) : ImageLoadCallback<Bitmap> {
        override fun onLoadStarted(url: String?, view: View?) {
        }

        override fun onLoadFailed(url: String?, view: View?, exception: Throwable?): Boolean {
            return true
        }

        override fun onLoadSucceeded(url: String?, view: View?, result: Bitmap?): Boolean {
            if (result != null) {
                indicator.findViewById<RoundedImageView>(R.id.indicatorCoverIv).setImageBitmap(result)

                CallalinConfig.executeTask(Runnable {
                    try {
                        val blurredBitmap = FastBlur.blur(result, 50, false)
                        ToastUtils.post {
                            // This write to key 0 replaces any blur onPageSelected may already
                            // have stored for item 0.
                            backgroundBitmaps.put(0, blurredBitmap)
                            ui.itemView.findViewById<ImageView>(R.id.backgroundIv).setImageBitmap(blurredBitmap)
                        }

                    } catch (e: Exception) {
                    }
                })
            }

            return true
        }
    }

    /**
     * A tap restarts the countdown so the pager does not advance right after the user's choice;
     * with a single item the task is still posted but does nothing when it runs.
     */
    private inner class IndicatorClickListener(private val index: Int) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Restart the auto-scroll countdown after a manual selection
            handler.removeCallbacks(autoScrollTask)
            handler.postDelayed(autoScrollTask, autoScrollDelayMs)

            // Jumps to the raw item index; with 3 items, tapping index 0 from position 4 scrolls
            // back to page 0.
            ui.itemView.findViewById<SafeViewPager>(R.id.fashionRouteVp).setCurrentItem(index, true)
        }
    }

    private class BannerItemClickListener(
            private val holder: BannerViewHolder,
            private val item: FeedItem
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Opens the tapped item's own navProtocol.
            RouterFacade.openUrl(item.navProtocol)
        }
    }

    private object SearchClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            SearchLauncher.startSearch(null, 2)
        }
    }

    /**
     * Factory given to BannerPagerAdapter: createHolder inflates one page and bindHolder fills it.
     */
    private inner class BannerAdapterListener : BannerItemFactory {
        override fun createHolder(parent: ViewGroup?): BannerViewHolder {
            return BannerViewHolder(inflater.inflate(R.layout.vyg__banner_fashion_route_item, parent, false))
        }

        override fun bindHolder(position: Int, holder: BannerViewHolder, feedItem: FeedItem) {
            // The item is read from the model by position rather than from the feedItem argument,
            // and binding stops when the route or list is null.
            val item = model.fashionRoute?.itemList?.get(position) ?: return
            holder.itemView.findViewById<TextView>(R.id.titleTv).text = item.title
            holder.itemView.findViewById<TextView>(R.id.descTv).text = item.description
            // Tags the cover with its item index so onPageSelected can find this page when it
            // needs a bitmap to blur.
            holder.itemView.findViewById<ImageView>(R.id.coverIv).setTag(R.id.coverIv, position)
            AsImage.ofBitmap(item.cover)
                    .setPlaceholder(R.color.vyg__image_default)
                    .into(holder.itemView.findViewById<ImageView>(R.id.coverIv))
            holder.itemView.setOnClickListener(BannerItemClickListener(holder, item))
        }
    }

}
