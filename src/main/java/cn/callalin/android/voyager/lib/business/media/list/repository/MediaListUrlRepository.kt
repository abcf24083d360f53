/*
 * Loads image lists page by page from an API path. Each loadData call sends the page number and
 * pageSize as page and limit, fetches FeedImageItem records through ListApiClient and wraps each
 * one in an ImageItemViewModel. The constructor turns on load-more and pull-refresh and keeps the
 * default title unless a non-empty one is given. createPlaceImageRepository builds one for a
 * site's image endpoint.
 */
package cn.callalin.android.voyager.lib.business.media.list.repository

import android.util.ArrayMap
import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.base.api.ListApiClient
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedImage
import cn.callalin.android.voyager.lib.business.media.list.model.ImageItemViewModel

class MediaListUrlRepository(private val url: String,
                             title: String? = "")
    : MediaListRepository() {

    init {
        if (StringUtils.isNotEmpty(title)) {
            this.title = title!!
        }

        canLoadMore = true
        canPullRefresh = true
    }

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun loadData(pageModel: PageModel): List<VygBaseItemViewModel>? {
        val params = ArrayMap<String, String>()
        params["page"] = pageModel.page.toString()
        params["limit"] = pageSize.toString()

        val feedImageItems = ListApiClient()
                .getList(url, params, FeedImage.FeedImageItem::class.java)

        val list = ArrayList<VygBaseItemViewModel>()
        feedImageItems.let {
            for (feedImageItem in it) {
                list.add(ImageItemViewModel(feedImageItem))
            }
        }
        // An empty page gives an empty list, and this method never returns null.
        return list
    }

    companion object {

        @JvmStatic
        fun createPlaceImageRepository(siteId: Long, title: String?): MediaListUrlRepository {
            // The siteId goes into the path's query string, while loadData adds page and limit
            // through the params map.
            return MediaListUrlRepository("/api/open/site/images.htm?siteId=${siteId}", title)
        }
    }
}
