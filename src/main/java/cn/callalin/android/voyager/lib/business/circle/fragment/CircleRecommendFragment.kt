/*
 * Shows the recommended circle feed and turns vertical scrolling into a progress value from 0 to
 * 1. That value is reported to an optional listener and picks the status bar style. Pages come
 * from CircleFeedApi.getHomePageFeeds and are converted to view models, and loading is lazy. The
 * scroll listener added in initView updates the inherited scrollOffset, then derives progress,
 * notifies the listener and sets the status bar. The show* overrides also set the status bar after
 * each state change, so whichever call runs last decides the colour.
 */
package cn.callalin.android.voyager.lib.business.circle.fragment

import android.support.v7.widget.RecyclerView
import android.view.View
import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.business.circle.api.CircleFeedApi
import cn.callalin.android.voyager.lib.business.feedlist.toViewModels
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedBaseViewModel
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.StatusBarHelper
import de.greenrobot.event.EventBus

class CircleRecommendFragment : CircleFeedFragment() {

    /**
     * Only one listener is kept, and setProgressListener replaces it. While it is null, progress
     * is still computed but reported to no one.
     */
    private var listener: ProgressListener? = null

    /**
     * The scroll listener clamps this to the range 0..1. A load failure or an empty page sets it
     * to 1 directly, without a listener call.
     */
    var progress: Float = 0f

    /**
     * Together with scrollStart, this sets where progress changes: it stays 0 up to 24 dp of
     * scroll and reaches 1 at 24 + 64 = 88 dp.
     */
    private val scrollRange: Int = DisplayUtils.dpToPx(64f)
    private val scrollStart: Int = DisplayUtils.dpToPx(24f)

    interface ProgressListener {
        fun onProgressChanged(progress: Float)
    }

    fun setProgressListener(listener: ProgressListener) {
        this.listener = listener
    }

    override fun getEventType(): Int = 1

    override fun getStatName(): String = "越野圈-推荐"

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun requestPage(pageModel: PageModel): MutableList<FeedBaseViewModel>? = CircleFeedApi()
            .getHomePageFeeds(pageModel).toViewModels()

    override fun isLazyLoadEnabled(): Boolean = true

    override fun initView(contentView: View) {
        super.initView(contentView)

        // Bottom padding with clipToPadding off lets the last item scroll clear of a 16 dp gap
        // instead of being clipped.
        recyclerView.setPadding(0, 0, 0, DisplayUtils.dpToPx(16f))
        recyclerView.setClipToPadding(false)

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The offset is a running sum of dy, floored at 0 so a negative sum cannot push
                // progress below the start.
                scrollOffset += dy
                if (scrollOffset < 0) {
                    scrollOffset = 0f
                }
                // Example with 3 px per dp: scrollStart is 72 and scrollRange is 192. An offset of
                // 168 gives (168 - 72) / 192 = 0.5, and an offset of 300 gives about 1.19, which
                // is clamped to 1.
                progress = (scrollOffset - scrollStart) / scrollRange.toFloat()
                if (progress > 1) {
                    progress = 1f
                }
                if (progress < 0) {
                    progress = 0f
                }
                listener?.onProgressChanged(progress)
                // Posted on every scroll callback while the offset stays above 2700 and refresh is
                // enabled, not only once.
                if (isRefreshEnabled && scrollOffset > 2700) {
                    EventBus.getDefault().post(CircleSearchHolder())
                }
                // Runs on every scroll callback: a full scroll gives the white status bar and
                // anything less gives grey.
                if (progress >= 1) {
                    setFullScreen(true)
                } else {
                    setFullScreen(false)
                }
            }
        })
    }

    private fun setFullScreen(full: Boolean) {
        if (full) {
            StatusBarHelper.setStatusBarWhite(activity)
        } else {
            StatusBarHelper.setStatusBarGrey(activity)
        }
    }

    /**
     * The empty, network-error and no-network states use the white bar as if fully scrolled, while
     * showContent returns it to grey.
     */
    override fun showNoData() {
        super.showNoData()
        setFullScreen(true)
    }

    override fun showContent() {
        super.showContent()
        setFullScreen(false)
    }

    override fun showNetworkError() {
        super.showNetworkError()
        setFullScreen(true)
    }

    override fun showNoNetwork() {
        super.showNoNetwork()
        setFullScreen(true)
    }

    override fun onLoadFailed() {
        super.onLoadFailed()
        progress = 1f
    }

    override fun onPageLoaded(list: MutableList<FeedBaseViewModel>?, pageModel: PageModel?) {
        super.onPageLoaded(list, pageModel)
        if (CollectionUtils.isEmpty(list)) {
            progress = 1f
        }
    }
}
