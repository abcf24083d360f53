/*
 * Video source for a view model that is already loaded. It copies like state, id and the moment
 * content type onto the feed item and queues the model for the base initData. Paging is off, so
 * loadData returns null.
 */
package cn.callalin.android.voyager.lib.business.moment.video.repository

import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.business.feedlist.FeedType
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedMomentViewModel

class VideoSingleModelRepository(viewModel: FeedMomentViewModel) : VideoListRepository() {

    init {
        canPullRefresh = false
        canLoadMore = false

        viewModel.feedItem.liked = viewModel.moment.liked
        viewModel.feedItem.contentId = viewModel.moment.momentId
        viewModel.feedItem.contentType = FeedType.Content.MOMENT.value
        dataList.add(viewModel)
    }

    override fun loadData(pageModel: PageModel): List<FeedMomentViewModel>? {
        return null
    }
}
