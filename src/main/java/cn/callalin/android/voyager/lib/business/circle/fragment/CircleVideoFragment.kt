/*
 * Shows the circle's video feed in a two-column staggered grid and opens the video player screen
 * when an item is tapped. requestPage fetches getHomeVideo. On the first page it puts a
 * TEMPLATE_ENTRANCE view model first if the result has a template entrance, then appends the
 * converted items. The click listener maps each tapped position back to a dataList index. Template
 * entries open their nav protocol, and any other item launches MomentVideoActivity with the moment
 * items, a start offset and the fetcher's page. The click binding made in initView is released in
 * onDestroy.
 */
package cn.callalin.android.voyager.lib.business.circle.fragment

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.route.RouterFacade
import cn.callalin.android.core.utils.DeviceUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.circle.api.CircleFeedApi
import cn.callalin.android.voyager.lib.business.feedlist.toViewModels
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedBaseViewModel
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedMomentViewModel
import cn.callalin.android.voyager.lib.business.moment.itemtype.MomentListAdapter
import cn.callalin.android.voyager.lib.business.moment.video.MomentVideoActivity
import cn.callalin.android.voyager.lib.business.moment.video.repository.VideoHomeListRepository
import cn.callalin.android.voyager.lib.framework.route.RecyclerViewClickBinder
import cn.callalin.android.voyager.lib.framework.stat.EventTracker
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.ImmersiveConfig
import de.greenrobot.event.EventBus

class CircleVideoFragment : CircleFeedFragment() {

    override fun initView(contentView: View) {
        super.initView(contentView)

        setRootBackground(R.color.white)

        // top padding, because of the immersive title bar
        val topPadding = (if (ImmersiveConfig.isEnabled()) DeviceUtils.getStatusBarHeight() else 0) +
                DisplayUtils.dimenToPx(R.dimen.vyg__home_title_bar_height)
        // The 15 dp side padding frames both grid columns. The 16 dp bottom padding, with clipping
        // off, keeps the last row clear of the edge.
        recyclerView.setPadding(
                DisplayUtils.dpToPx(15f),
                topPadding,
                DisplayUtils.dpToPx(15f),
                DisplayUtils.dpToPx(16f))
        recyclerView.setClipToPadding(false)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Unlike the recommend feed, this offset is not clamped or turned into progress.
                // It only gates the CircleSearchHolder event, which is posted on every scroll past
                // 2700 while refresh is enabled.
                scrollOffset += dy
                if (isRefreshEnabled && scrollOffset > 2700) {
                    EventBus.getDefault().post(CircleSearchHolder())
                }
            }
        })

        // Tells RecyclerView that adapter changes do not alter its own size, so item updates need
        // not trigger a full relayout.
        recyclerView.setHasFixedSize(true)

        // item click
        RecyclerViewClickBinder.bind(recyclerView)
                .setItemClickListener(object : RecyclerViewClickBinder.ItemClickListener {
                    override fun onItemClick(recycler: RecyclerView?, position: Int, itemView: View?) {
                        // Removes headerCount and one more position to get a dataList index; for
                        // example, with headerCount 0, position 3 maps to index 2. Any result
                        // outside dataList ends the click with no action.
                        val index = position - 1 - headerCount
                        if (index < 0 || index >= adapter.dataList.size) return
                        val item = adapter.dataList[index]

                        // The template entrance is only a link, so it is routed by URL instead of
                        // opening the video screen.
                        if (item is FeedBaseViewModel && item.type == VygBaseItemViewModel.Type.TEMPLATE_ENTRANCE) {
                            EventTracker.track("视频tab-视频模版-点击")
                            RouterFacade.openUrl(item.feedItem.navProtocol)
                        } else {
                            // feed clicked, jump to moment video scroll activity
                            val videoList = adapter.dataList.filterIsInstance<FeedMomentViewModel>()
                            // a non-video item in the list shifts the position by one
                            val offset = if (videoList.size < adapter.dataList.size) {
                                // Example: dataList is [template, v0, v1, v2] and v1 is tapped, so
                                // index is 2. videoList holds 3 of the 4 items, so offset is 1,
                                // which is v1's position in videoList.
                                index - 1
                            } else {
                                index
                            }
                            // The video screen receives only the FeedMomentViewModel items, the
                            // start offset and the fetcher's current page.
                            MomentVideoActivity.launch(VideoHomeListRepository(offset, fetcher.page, videoList))
                        }
                    }
                })
    }

    /**
     * Passes headerCount + 1 as the insert position, the same shift the click handler removes from
     * adapter positions.
     */
    override fun insertItemsAtHead(result: MutableList<FeedBaseViewModel>) {
        @Suppress("UNCHECKED_CAST")
        adapter.appendItemsAt(result, headerCount + 1)
    }

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun requestPage(pageModel: PageModel): MutableList<FeedBaseViewModel>? {
        return with (CircleFeedApi()) {
            val pageResult = getHomeVideo(pageModel)
            val modelList = mutableListOf<FeedBaseViewModel>()
            // The entrance is added only for the first page, so it appears once, at the top of the
            // list.
            if (pageModel.isFirstPage && pageResult.templateEntrance != null) {
                modelList.add(FeedBaseViewModel(VygBaseItemViewModel.Type.TEMPLATE_ENTRANCE, pageResult.templateEntrance!!))
            }
            // If toViewModels(false) returns null, the list holds only the template item, or
            // nothing at all.
            pageResult.itemList.toViewModels(false)?.let { modelList.addAll(it) }
            modelList
        }
    }

    override fun isLazyLoadEnabled(): Boolean = true

    /**
     * Two vertical columns. GAP_HANDLING_NONE stops the layout manager from moving items around to
     * fill gaps between the columns.
     */
    override fun createLayoutManager(): RecyclerView.LayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL).apply {
        gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
    }

    override fun createAdapter(): BaseItemAdapter<FeedBaseViewModel> = MomentListAdapter()

    override fun getEventType(): Int = 2

    override fun getStatName(): String = "越野圈--视频"

    /**
     * Releases the click binding set up in initView once the base teardown has run.
     */
    override fun onDestroy() {
        super.onDestroy()
        RecyclerViewClickBinder.unbind(recyclerView)
    }
}
