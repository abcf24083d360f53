/*
 * Maps each view type to a grid cell view and its presenter for the moment feed. Both factories
 * read viewType as an ordinal of VygBaseItemViewModel.Type. Each supported type pairs one view
 * class with a presenter that casts to it, so the two when blocks must stay in step. Unlisted
 * types return null from both.
 */
package cn.callalin.android.voyager.lib.business.moment.itemtype

import android.view.ViewGroup
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.ChallengeGridItem
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.MomentGridItem
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.MomentTextGridItem
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.TemplateEntranceItem
import cn.callalin.android.voyager.lib.business.feedlist.item.presenter.FeedCoverPresenter
import cn.callalin.android.voyager.lib.business.feedlist.item.presenter.FeedMomentPresenter
import cn.callalin.android.voyager.lib.business.feedlist.item.presenter.FeedMomentPresenter2
import cn.callalin.android.voyager.lib.business.feedlist.item.presenter.MissionEntryPresenter
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedBaseViewModel

/**
 * showDivider is read only as the autoplay flag for image and video presenters.
 */
class MomentListAdapter(private val showDivider: Boolean = false) : BaseItemAdapter<FeedBaseViewModel>() {

    override fun createCustomItemView(viewGroup: ViewGroup, viewType: Int): ItemView? {
        // values() is indexed by ordinal, so a viewType outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        val type = VygBaseItemViewModel.Type.values()[viewType]
        return when (type) {
            VygBaseItemViewModel.Type.TOPIC_CHALLENGE_LIST_ITEM -> ChallengeGridItem(viewGroup)
            VygBaseItemViewModel.Type.MOMENT_NORMAL -> MomentTextGridItem(viewGroup)
            // All three image and video types share the MomentGridItem cell.
            VygBaseItemViewModel.Type.MOMENT_IMAGE,
            VygBaseItemViewModel.Type.MOMENT_VIDEO_PORT,
            VygBaseItemViewModel.Type.MOMENT_VIDEO_LAND -> MomentGridItem(viewGroup)
            VygBaseItemViewModel.Type.TEMPLATE_ENTRANCE -> TemplateEntranceItem(viewGroup)
            else -> null
        }
    }

    override fun createCustomPresenter(view: ItemView, viewType: Int): BaseItemPresenter<*, *>? {
        val type = VygBaseItemViewModel.Type.values()[viewType]
        return when (type) {
            // Each cast assumes the view came from createCustomItemView for the same viewType. A
            // mismatch throws ClassCastException.
            VygBaseItemViewModel.Type.TOPIC_CHALLENGE_LIST_ITEM -> MissionEntryPresenter(view as ChallengeGridItem)
            VygBaseItemViewModel.Type.MOMENT_NORMAL -> FeedMomentPresenter(view as MomentTextGridItem)
            VygBaseItemViewModel.Type.MOMENT_IMAGE,
            VygBaseItemViewModel.Type.MOMENT_VIDEO_PORT,
            VygBaseItemViewModel.Type.MOMENT_VIDEO_LAND -> FeedMomentPresenter2(view as MomentGridItem).apply { this.setAutoPlay(showDivider) }
            VygBaseItemViewModel.Type.TEMPLATE_ENTRANCE -> FeedCoverPresenter(view as TemplateEntranceItem)
            else -> null
        }
    }

}
