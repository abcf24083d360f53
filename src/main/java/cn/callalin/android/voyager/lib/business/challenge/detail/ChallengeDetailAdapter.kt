/*
 * Maps each view type of the challenge detail list to a matching item view and presenter. The base
 * adapter uses these to build rows for the header and for the user rank, awards, moments and refer
 * route sections. Both methods treat viewType as an ordinal of VygBaseItemViewModel.Type, so the
 * view and the presenter made for one viewType are paired through the same enum constant. Other
 * enum constants fall back to a placeholder holder and an empty presenter.
 */
package cn.callalin.android.voyager.lib.business.challenge.detail

import android.view.ViewGroup
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.adapter.EmptyItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.holder.UnrecognizedItemViewHolder
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.challenge.detail.item.holder.AwardsSectionItem
import cn.callalin.android.voyager.lib.business.challenge.detail.item.holder.HeaderItem
import cn.callalin.android.voyager.lib.business.challenge.detail.item.holder.MomentsSectionItem
import cn.callalin.android.voyager.lib.business.challenge.detail.item.holder.ReferRouteSectionItem
import cn.callalin.android.voyager.lib.business.challenge.detail.item.holder.UserRankItem
import cn.callalin.android.voyager.lib.business.challenge.detail.item.presenter.AwardsSectionPresenter
import cn.callalin.android.voyager.lib.business.challenge.detail.item.presenter.ChallengeHeaderPresenter
import cn.callalin.android.voyager.lib.business.challenge.detail.item.presenter.MomentSectionPresenter
import cn.callalin.android.voyager.lib.business.challenge.detail.item.presenter.ReferRoutePresenter
import cn.callalin.android.voyager.lib.business.challenge.detail.item.presenter.UserRankSectionPresenter

/**
 * | 挑战详情页 | 列表适配器
 */
class ChallengeDetailAdapter : BaseItemAdapter<VygBaseItemViewModel>() {

    /**
     * viewType must be a valid ordinal of VygBaseItemViewModel.Type, because values()[viewType]
     * throws ArrayIndexOutOfBoundsException for a negative or too-large value. The else branch is
     * only reached by real enum constants that are not among the five listed.
     */
    override fun createCustomItemView(viewGroup: ViewGroup, viewType: Int): ItemView {
        return when (VygBaseItemViewModel.Type.values()[viewType]) {
            VygBaseItemViewModel.Type.CHALLENGE_DETAIL_HEADER -> HeaderItem(viewGroup)
            VygBaseItemViewModel.Type.SECTION_USER_RANK -> UserRankItem(viewGroup)
            VygBaseItemViewModel.Type.SECTION_AWARDS -> AwardsSectionItem(viewGroup)
            VygBaseItemViewModel.Type.SECTION_MOMENTS -> MomentsSectionItem(viewGroup)
            VygBaseItemViewModel.Type.SECTION_REFER_ROUTE -> ReferRouteSectionItem(viewGroup)
            else -> UnrecognizedItemViewHolder(viewGroup)
        }
    }

    /**
     * Each cast assumes itemView came from createCustomItemView with the same viewType. For
     * example, the SECTION_AWARDS ordinal yields an AwardsSectionItem there, and
     * AwardsSectionPresenter then receives it here. A mismatched view throws ClassCastException,
     * so a new type has to be added to both when expressions together.
     */
    override fun createCustomPresenter(itemView: ItemView?, viewType: Int): BaseItemPresenter<*, *> {
        return when (VygBaseItemViewModel.Type.values()[viewType]) {
            VygBaseItemViewModel.Type.CHALLENGE_DETAIL_HEADER -> ChallengeHeaderPresenter(itemView as HeaderItem)
            VygBaseItemViewModel.Type.SECTION_USER_RANK -> UserRankSectionPresenter(itemView as UserRankItem)
            VygBaseItemViewModel.Type.SECTION_AWARDS -> AwardsSectionPresenter(itemView as AwardsSectionItem)
            VygBaseItemViewModel.Type.SECTION_MOMENTS -> MomentSectionPresenter(itemView as MomentsSectionItem)
            VygBaseItemViewModel.Type.SECTION_REFER_ROUTE -> ReferRoutePresenter(itemView as ReferRouteSectionItem)
            else -> EmptyItemPresenter(itemView)
        }
    }
}
