/*
 * Base for video list sources, where subclasses set the paging flags. Each either queues items in
 * the shared companion list or overrides initData, and loadData fetches further pages. Because the
 * shared list is static, items queued by any repository are returned once by the next initData and
 * then gone.
 */
package cn.callalin.android.voyager.lib.business.moment.video.repository

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedMomentViewModel

import java.io.Serializable

abstract class VideoListRepository : Serializable {

    var canLoadMore: Boolean = false
    var canPullRefresh: Boolean = false
    var currentIndex: Int = 0
    var pageSize: Int = 10
    var currentPage: Int = 1

    /**
     * The local dataList shadows the companion list and is already a drained snapshot, so clearing
     * it leaves the shared list alone.
     */
    @Throws(ApiException::class, HttpException::class, InternalException::class)
    open fun initData(): List<FeedMomentViewModel>? {
        val dataList = takeAllData()
        val list = FeedMomentViewModel.copyList(dataList)
        dataList.clear()
        return list
    }

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    abstract fun loadData(pageModel: PageModel): List<FeedMomentViewModel>?

    companion object {
        // Shared list that repositories fill and initData consumes once
        val dataList: MutableList<FeedMomentViewModel> = ArrayList()

        // Taking a snapshot and then clearing means two calls in a row return the items once and
        // then an empty list.
        fun takeAllData(): MutableList<FeedMomentViewModel> {
            val all = dataList.toMutableList()
            dataList.clear()
            return all
        }
    }
}
