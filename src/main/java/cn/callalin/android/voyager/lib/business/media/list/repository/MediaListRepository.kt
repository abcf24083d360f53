/*
 * Base for a media list's data source: subclasses return one page of item view models from
 * loadData and set the title, load-more and pull-refresh flags, and page size. Being Serializable,
 * every subclass field must be serializable too.
 */
package cn.callalin.android.voyager.lib.business.media.list.repository

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import java.io.Serializable

abstract class MediaListRepository : Serializable {

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    abstract fun loadData(pageModel: PageModel): List<VygBaseItemViewModel>?

    var title: String = "图片浏览"
    var canLoadMore: Boolean = false
    var canPullRefresh: Boolean = false
    /**
     * Sent by MediaListUrlRepository as the limit parameter of each page request.
     */
    var pageSize: Int = 20
}
