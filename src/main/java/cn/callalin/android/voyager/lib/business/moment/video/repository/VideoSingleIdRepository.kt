/*
 * Video source for a moment known only by its id. Paging and pull refresh are off. initData
 * fetches the moment and wraps it as one landscape video item, and loadData returns null because
 * there is no further page.
 */
package cn.callalin.android.voyager.lib.business.moment.video.repository

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.feedlist.FeedType
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedMomentViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem
import cn.callalin.android.voyager.lib.business.moment.api.MomentApi

class VideoSingleIdRepository(private val momentId: Long) : VideoListRepository() {

    init {
        canPullRefresh = false
        canLoadMore = false
    }

    /**
     * This override skips the base drain, so nothing queued in the shared companion list is
     * consumed here. The feed item is built by hand from the moment's like state and id plus the
     * moment content type. API failures propagate as the declared exceptions.
     */
    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun initData(): List<FeedMomentViewModel>? {
        val list = ArrayList<FeedMomentViewModel>()
        val moment = MomentApi().getMoment(momentId)
        val itemViewModel = FeedMomentViewModel(VygBaseItemViewModel.Type.MOMENT_VIDEO_LAND, FeedItem().apply {
            liked = moment.liked
            contentId = moment.momentId
            contentType = FeedType.Content.MOMENT.value
        }, moment)
        list.add(itemViewModel)

        return list
    }

    override fun loadData(pageModel: PageModel): List<FeedMomentViewModel>? {
        return null
    }
}
