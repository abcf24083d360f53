/*
 * Shows a vertically paged list of moment videos and plays the one on screen. Items come from the
 * VideoListRepository passed in the arguments: initData supplies the first page and loadData the
 * later ones, with paging starting at the repository's current page. After the first page loads,
 * the list jumps to the repository's current index and plays that item. After that, each scroll
 * that comes to rest plays the newly snapped item. Adapter positions run one ahead of item
 * indexes, so every conversion adds or subtracts 1. ListPlayerManager and MediaPlayer2 follow the
 * fragment's resume, pause and destroy calls.
 */
package cn.callalin.android.voyager.lib.business.moment.video

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.PagerSnapHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.utils.DeviceUtils
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.feedlist.BaseFeedListFragment
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedBaseViewModel
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedMomentViewModel
import cn.callalin.android.voyager.lib.business.moment.video.helper.ListPlayerManager
import cn.callalin.android.voyager.lib.business.moment.video.item.presenter.VideoItemPresenter2
import cn.callalin.android.voyager.lib.business.moment.video.repository.VideoListRepository
import cn.callalin.android.voyager.lib.business.moment.model.Moment
import cn.callalin.android.voyager.lib.framework.media.orientation.MediaPlayer2
import cn.callalin.android.voyager.lib.framework.stat.EventTracker
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import kotlin.math.max
import kotlin.math.min

class MomentVideoFragment : BaseFeedListFragment() {

    private var backButton: ImageView? = null
    private var videoPlayer: MediaPlayer2? = null
    private val TAG = "MomentVideoFragment"
    private lateinit var repository: VideoListRepository
    private val listPlayerManager = ListPlayerManager()
    /**
     * Plays again only when the list actually moved before going idle, so a touch that ends
     * without movement does not restart the current video.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        private var scrolled: Boolean = false
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolled) {
                scrolled = false
                playCurrentVideo()
            }
        }
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (dx != 0 || dy != 0) {
                scrolled = true
            }
        }
    }
    private val playCallback = NoOpPlayCallback()
    companion object {
        fun newInstance(arguments: Bundle): MomentVideoFragment {
            return MomentVideoFragment().apply {
                setArguments(arguments)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventTracker.track("动态视频播放页-pv")
        EventTracker.trackAsync("动态视频播放页-uv")
        listPlayerManager.setActivity(activity)
        // The cast is to a non-null type, so arguments without this key make onCreate throw.
        repository = arguments?.getSerializable("key_video_list_repository") as VideoListRepository
    }

    override fun initView(contentView: View) {
        super.initView(contentView)
        rootLayout.setBackgroundResource(R.color.vyg__black)
        recyclerContainer.setBackgroundResource(R.color.vyg__black)
        recyclerView.addOnScrollListener(scrollListener)
        // Snapping keeps one item filling the page, which lets playCurrentVideo treat the last
        // visible position as the current one.
        PagerSnapHelper().attachToRecyclerView(recyclerView)
        fetcher.page = repository.currentPage
        backButton = LayoutInflater.from(context).inflate(R.layout.vyg__back_layout, recyclerContainer, false) as ImageView
        // The top margin equals the status bar height, so the status bar does not cover the back
        // button.
        var params = backButton?.layoutParams
        if (params is ViewGroup.MarginLayoutParams) {
            params.topMargin = DeviceUtils.getStatusBarHeight()
        }
        recyclerContainer.addView(backButton)
        backButton?.setOnClickListener {
            goBack()
        }
    }

    /**
     * The back button is shown only over error and empty states, and it is hidden once content is
     * displayed.
     */
    override fun showNetworkError() {
        super.showNetworkError()
        backButton?.visibility = View.VISIBLE
    }

    override fun showNoNetwork() {
        super.showNoNetwork()
        backButton?.visibility = View.VISIBLE
    }

    override fun showNoData() {
        super.showNoData()
        backButton?.visibility = View.VISIBLE
    }

    override fun showContent() {
        super.showContent()
        backButton?.visibility = View.GONE
    }

    override fun isPullRefreshEnabled() = false

    override fun isLoadMoreEnabled() = repository.canLoadMore

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        LogUtils.error("MomentVideoFragment", "onConfigurationChanged")
        // Orientation is read from resources rather than newConfig; landscape means fullscreen for
        // the player manager.
        listPlayerManager.setFullscreen(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        videoPlayer = MediaPlayer2(context)
    }

    override fun onResume() {
        super.onResume()
        listPlayerManager.resume()
        // Orientation events are listened to only while the fragment is resumed, and the callback
        // ignores them.
        videoPlayer?.enable(playCallback)
    }

    override fun onPause() {
        super.onPause()
        listPlayerManager.pause()
        videoPlayer?.disable()
    }

    override fun onDestroy() {
        super.onDestroy()
        listPlayerManager.destroy()
    }

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun requestPage(pageModel: PageModel): List<FeedBaseViewModel>? {
        return if (pageModel.isFirstPage) {
            repository.initData()
        } else {
            repository.loadData(pageModel)
        }
    }

    override fun createAdapter(): BaseItemAdapter<FeedMomentViewModel> {
        return VideoAdapter()
    }

    override fun onPageLoaded(list: MutableList<FeedBaseViewModel>?, pageModel: PageModel) {
        super.onPageLoaded(list, pageModel)
        val size = getAdapter().items?.size ?: 0
        // Example: a currentIndex of 5 with 3 items clamps to 2 and scrolls to adapter position 3,
        // one past the item index.
        if (pageModel.isFirstPage && size > 0) {
            val targetIndex = min(repository.currentIndex, size - 1)
            recyclerView.scrollToPosition(targetIndex + 1)
            // The delay lets the jump be laid out before the visible position is read. The swipe
            // guide is offered only when there is a second item to swipe to.
            runIfAliveDelayed(Runnable {
                playCurrentVideo()
                if (size > 1) {
                    SlideGuide(recyclerContainer).show()
                }
            }, 100)
        }
    }

    private fun playCurrentVideo() {
        val recyclerView = this.recyclerView
        val layoutManager = recyclerView.getLayoutManager() as LinearLayoutManager
        val current = layoutManager.findLastVisibleItemPosition()
        LogUtils.info(TAG, "current index = $current")
        if (current >= 0) {
            // Converts the adapter position back into an item index, so position 3 gives index 2.
            // Position 0 also maps to index 0, and an index past the list returns without playing.
            val currentIndex: Int = max(0, current - 1)
            val list = getAdapter().getItems()
            if (list == null || list.size <= currentIndex) {
                return
            }
            val viewModel = list[currentIndex] as FeedMomentViewModel
            // Deferred, and checked again for destruction or detachment, before the player is
            // touched.
            runIfAlive(Runnable {
                if (!isDestroyedOrDetached()) {
                    val moment = viewModel.moment
                    listPlayerManager.setVideoUrl(moment.video.url)
                    // Fullscreen is left before a vertical video plays.
                    checkFullScreen(moment)
                    listPlayerManager.play(moment.video.url, currentIndex, userVisibleHint)
                }
            })
        }
    }

    private fun checkFullScreen(moment: Moment) {
        // The host activity must implement OnFullScreenListener, or this cast throws.
        val fullScreenListener = activity as VideoItemPresenter2.OnFullScreenListener
        if (fullScreenListener.isFullScreen()
            && moment.video.isVertical
        ) {
            fullScreenListener.exitFullScreen()
        }
    }

    fun pauseItemVideo(position: Int, model: VygBaseItemViewModel) {
        // The item position plus the header rows plus the extra leading row gives the adapter
        // position. If that holder is not on screen, nothing happens.
        val adapterPosition: Int = headerCount + 1 + position
        val holder = this.recyclerView.findViewHolderForAdapterPosition(adapterPosition)
        if (holder is BaseItemAdapter.ItemViewHolder
            && holder.presenter is VideoItemPresenter2
        ) {
            // Errors from setupControls are logged and swallowed.
            try {
                holder.presenter.setupControls()
            } catch (e: Exception) {
                LogUtils.error(TAG, e.message)
            }
        }
    }

    override fun getStatName(): String {
        return "动态视频详情页"
    }
}
