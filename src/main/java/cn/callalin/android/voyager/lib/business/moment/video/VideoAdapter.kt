/*
 * Builds every row of the video list the same way, whatever the view type: a VideoItemHolder view
 * driven by a VideoItemPresenter2, which the fragment later looks up to reach item controls.
 */
package cn.callalin.android.voyager.lib.business.moment.video

import android.view.ViewGroup
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedMomentViewModel
import cn.callalin.android.voyager.lib.business.moment.video.item.holder.VideoItemHolder
import cn.callalin.android.voyager.lib.business.moment.video.item.presenter.VideoItemPresenter2

class VideoAdapter : BaseItemAdapter<FeedMomentViewModel>() {

    override fun createCustomItemView(viewGroup: ViewGroup, type: Int): ItemView {
        return VideoItemHolder(viewGroup)
    }

    override fun createCustomPresenter(view: ItemView, type: Int): BaseItemPresenter<*, *> {
        // The cast relies on the view coming from createCustomItemView above, which only creates
        // VideoItemHolder.
        return VideoItemPresenter2(view as VideoItemHolder)
    }
}
