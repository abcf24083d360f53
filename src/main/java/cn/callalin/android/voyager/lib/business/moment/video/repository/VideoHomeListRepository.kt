/*
 * Supplies the home video list, starting at a given item index and page with load-more enabled. It
 * seeds the shared companion list with the items already loaded, so the base initData returns them
 * first. Later pages come from the circle feed home-video call and are parsed into moment view
 * models.
 */
package cn.callalin.android.voyager.lib.business.moment.video.repository

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.business.circle.api.CircleFeedApi
import cn.callalin.android.voyager.lib.business.feedlist.FeedParser
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedMomentViewModel

class VideoHomeListRepository(index: Int, page: Int, dataSource: List<FeedMomentViewModel>) : VideoListRepository() {

    init {
        this.currentIndex = index
        this.currentPage = page
        this.canLoadMore = true

        if (CollectionUtils.isNotEmpty(dataSource)) {
            dataList.addAll(dataSource)
        }
    }

    /**
     * The parser output is cast to a mutable list, and a null result passes through as null.
     */
    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun loadData(pageModel: PageModel): List<FeedMomentViewModel>? {
        val circleList = CircleFeedApi().getHomeVideo(pageModel)
        return FeedParser.toViewModels(circleList.itemList, false) as MutableList<FeedMomentViewModel>?
    }
}
