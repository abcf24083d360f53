/*
 * Opens the detail screen for a feed item. It prefers the item's own navigation URL and otherwise
 * picks a screen from the item's content type and id.
 */
package cn.callalin.android.voyager.lib.business.feedlist

import cn.callalin.android.core.route.RouterFacade
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.business.article.ArticleDetailFragment
import cn.callalin.android.voyager.lib.business.column.video.VideoDetailActivity
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem
import cn.callalin.android.voyager.lib.business.moment.detail.MomentDetailActivity
import cn.callalin.android.voyager.lib.framework.route.Navigator

object FeedNavigator {

    @JvmStatic
    fun openFeedItem(item: FeedItem?) {
        // A null item opens nothing.
        item ?: return
        // A non-empty navProtocol wins over contentId and contentType, even when those are also
        // set.
        if (StringUtils.isNotEmpty(item.navProtocol)) {
            RouterFacade.openUrl(item.navProtocol)
        } else if (item.contentId > 0) {
            // contentType is a string compared with FeedType.Content values. For example, "moment"
            // with contentId 42 starts MomentDetailActivity with 42. Strings with no branch, such
            // as "site" or "user", open nothing, and so does a contentId of 0 or less.
            val contentType = item.contentType
            when {
                contentType == FeedType.Content.MOMENT.value -> {
                    MomentDetailActivity.start(item.contentId)
                }
                contentType == FeedType.Content.ROUTE.value -> {
                    Navigator.openRouteDetail(item.contentId, 0L)
                }
                contentType == FeedType.Content.POINT.value -> {
                    Navigator.openPointDetail(item.contentId, 0L)
                }
                contentType == FeedType.Content.COLUMN_VIDEO.value -> {
                    VideoDetailActivity.start(item.contentId)
                }
                contentType == FeedType.Content.ARTICLE.value -> {
                    ArticleDetailFragment.launch(item.contentId)
                }
            }
        }
    }

}
