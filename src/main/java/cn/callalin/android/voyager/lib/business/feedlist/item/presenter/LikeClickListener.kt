/*
 * Forwards a click to ZanManager.zan with the captured feed item's contentId, its liked flag read
 * at click time, and the column-video content type.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.presenter

import android.view.View
import cn.callalin.android.voyager.lib.business.comment.ZanManager
import cn.callalin.android.voyager.lib.business.feedlist.FeedType
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem

class LikeClickListener(private val item: FeedItem) : View.OnClickListener {

    override fun onClick(v: View?) {
        ZanManager.zan(item.contentId, item.liked, FeedType.Content.COLUMN_VIDEO)
    }

}
