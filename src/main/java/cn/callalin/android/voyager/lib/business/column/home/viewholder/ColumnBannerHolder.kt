/*
 * Shows a column banner inside a list item. bind loads the background image and sets the title and
 * description. It copies each banner's cover and navigation protocol into FeedItem objects for a
 * BannerPagerAdapter and sizes the indicator to that list. A page listener, registered again on
 * every bind, moves the indicator when a page is selected. Once scrolling settles near either end,
 * the listener jumps the pager two rounds of banners without animation so paging can go on. A
 * Handler runnable advances the pager one page every five seconds while there is more than one
 * banner; attaching the view starts it and detaching removes it.
 */
package cn.callalin.android.voyager.lib.business.column.home.viewholder

import android.os.Handler
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.column.home.viewmodel.ColumnBannerViewModel
import cn.callalin.android.voyager.lib.business.feedlist.banner.BannerIndicator
import cn.callalin.android.voyager.lib.business.feedlist.banner.BannerPagerAdapter
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.widget.SafeViewPager

/**
 * 专栏 轮播展示 holder
 *
 * Functions:
 *  @see bind
 *  @see bindPageListener
 *  @see hasMultipleBanners
 *  @see onViewDetached
 *  @see onViewAttached
 *  @see needsAttachListener
 */
class ColumnBannerHolder(ui: ColumnBannerViewHolder) : BaseItemPresenter<ColumnBannerViewHolder, ColumnBannerViewModel>(ui) {

    /**
     * Rebuilt on each bind and read by the page listener when its events arrive, so those events
     * see the most recently bound banners.
     */
    private var feedItems: MutableList<FeedItem> = mutableListOf()

    /** 界面 指示器 */
    private var indicator: BannerIndicator? = null

    /**
     * 自动切换延时 ms
     */
    private val autoScrollDelay = 5 * 1000L

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this holder, and both
     * the runnable and its pager updates run there.
     */
    private var handler: Handler? = Handler()

    private var autoScrollTask: Runnable? = null

    /**
     * Only creates the runnable; nothing is posted until the view is attached.
     */
    init {
        initAutoScrollTask()
    }

    /**
     * 虚拟分页数 系数
     */
    private val virtualPageFactor = 2
    /**
     * Four rounds of banners; the scroll-state listener jumps by half of this, two rounds.
     */
    private val virtualPageCount = virtualPageFactor * 2

    /**
     * 绑定 ui，数据
     */
    override fun bind(model: ColumnBannerViewModel?, position: Int) {
        super.bind(model, position)

        AsImage.ofBitmap(model?.background)
                .setPlaceholder(R.color.vyg__image_default)
                .setError(R.color.vyg__image_default)
                .into(view.itemView.findViewById<ImageView>(R.id.columnBannerBg))

        val tvBannerTitle = view.itemView.findViewById<TextView>(R.id.tvBannerTitle)
        tvBannerTitle.text = model?.title
        val tvBannerDesc = view.itemView.findViewById<TextView>(R.id.tvBannerDesc)
        tvBannerDesc.text = model?.description

        // region 指示器
        if (indicator == null) {
            // Created once and kept across rebinds; later binds only reset its count.
            val bannerIndicatorContainer = view.itemView.findViewById<LinearLayout>(R.id.bannerIndicatorContainer)
            indicator = BannerIndicator(bannerIndicatorContainer)
        }
        // endregion

        // region banner item条目
        feedItems.clear()
        model?.banners?.forEach {
            feedItems.add(FeedItem().apply {
                cover = it.cover
                navProtocol = it.navProtocol
            })
        }
        val adapter = BannerPagerAdapter(view.itemView.context, null,
                R.layout.vyg__banner_column_item)
        adapter.setPlayIconVisible(true)
        adapter.setItems(feedItems)
        view.itemView.findViewById<SafeViewPager>(R.id.columnBannerViewPager).adapter = adapter
        // 初始化指示器
        indicator?.setCount(feedItems.size)
        // 设置 page 监听 方便设置指示器
        bindPageListener()
        // endregion
    }

    /**
     * 设置 page 监听 方便设置指示器
     */
    private fun bindPageListener() {
        // Clearing first stops rebinds from stacking more listeners on the same pager.
        view.itemView.findViewById<SafeViewPager>(R.id.columnBannerViewPager).clearOnPageChangeListeners()
        view.itemView.findViewById<SafeViewPager>(R.id.columnBannerViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                if (!CollectionUtils.isEmpty(feedItems)) {
                    indicator?.selectIndicator(position, feedItems.size)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                //虚拟无限循环
                if (state != ViewPager.SCROLL_STATE_IDLE) {
                    // Waits until the scroll settles so the silent jump does not cut into a drag
                    // or a running animation.
                    return
                }
                val position = view.itemView.findViewById<SafeViewPager>(R.id.columnBannerViewPager).currentItem
                val basePage = feedItems.size
                // With one banner or none there is nothing to loop.
                if (basePage <= 1) {
                    return
                }
                // With 3 banners the limit is 3*4-1=11, so position 11 becomes 11-6=5, and
                // position 0 becomes 0+6=6. Both keep the same position mod 3, and false skips the
                // animation.
                if (position >= basePage * virtualPageCount - 1) {
                    view.itemView.findViewById<SafeViewPager>(R.id.columnBannerViewPager).setCurrentItem(position - (basePage * (virtualPageCount / 2)), false)
                } else if (position <= 0) {
                    view.itemView.findViewById<SafeViewPager>(R.id.columnBannerViewPager).setCurrentItem(position + basePage * (virtualPageCount / 2), false)
                }
            }
        })
    }

    /**
     * 存在多个 轮播才进行自动切换，否则停止
     */
    private fun hasMultipleBanners(): Boolean = (model.banners?.size ?: 0) > 1

    // region 自动滚动 相关

    private fun initAutoScrollTask() {
        autoScrollTask = Runnable {
            // Checks model.banners rather than feedItems; when this is false the task does not
            // post itself again, so the chain ends.
            if (hasMultipleBanners()) {
                val currentItem = view.itemView.findViewById<SafeViewPager>(R.id.columnBannerViewPager).currentItem
                view.itemView.findViewById<SafeViewPager>(R.id.columnBannerViewPager).setCurrentItem(currentItem + 1, true)
                // Posting itself again from inside the task gives a 5000 ms repeating cycle until
                // it is removed.
                handler?.postDelayed(autoScrollTask, autoScrollDelay)
            }
        }
    }

    private fun startAutoScroll() {
        if (hasMultipleBanners() && handler != null) {
            // Removing any pending post first keeps repeated attaches from running two chains at
            // once.
            handler!!.removeCallbacks(autoScrollTask)
            handler!!.postDelayed(autoScrollTask, autoScrollDelay)
        }
    }

    private fun stopAutoScroll() {
        if (handler != null && autoScrollTask != null) {
            handler?.removeCallbacks(autoScrollTask)
        }
    }

    override fun needsAttachListener(): Boolean = true

    override fun onViewAttached(view: View?) {
        super.onViewAttached(view)
        // 开始自动滚动
        startAutoScroll()
    }

    override fun onViewDetached(view: View?) {
        super.onViewDetached(view)
        // Removing the pending task ends the repeating chain while the item is detached.
        stopAutoScroll()
    }

    // endregion
}
