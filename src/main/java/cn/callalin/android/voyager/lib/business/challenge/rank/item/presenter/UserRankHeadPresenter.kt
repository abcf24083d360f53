/*
 * Binds the ranking's head row, which holds up to three leading entries. It adds 24dp of bottom
 * padding and hands each of the first three places to the holder's matching bind method.
 */
package cn.callalin.android.voyager.lib.business.challenge.rank.item.presenter

import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.challenge.detail.model.UserRank
import cn.callalin.android.voyager.lib.business.challenge.rank.item.holder.UserRankHeadHolder
import cn.callalin.android.voyager.lib.business.challenge.rank.item.viewmodel.UserRankHeadViewModel
import cn.callalin.android.voyager.lib.util.DisplayUtils

class UserRankHeadPresenter(
        ui: UserRankHeadHolder
) : BaseItemPresenter<UserRankHeadHolder, UserRankHeadViewModel>(ui) {

    override fun bindModel(viewModel: UserRankHeadViewModel) {
        super.bindModel(viewModel)

        val holder = ui
        holder.view.setPadding(0, 0, 0, DisplayUtils.dpToPx(24f))
        var numOne: UserRank?
        var numTwo: UserRank?
        var numThree: UserRank?
        // With fewer than three ranks, the missing slots stay null. Two ranks
        // leave numThree null, and the holder gets null for that place.
        viewModel.userRankList.run {
            numOne = if (size > 0) this[0] else null
            numTwo = if (size > 1) this[1] else null
            numThree = if (size > 2) this[2] else null
        }
        // All three places are bound on every call, including null ones, so each slot is set again
        // whenever the row is rebound.
        holder.bindNumOne(numOne)
        holder.bindNumTwo(numTwo)
        holder.bindNumThree(numThree)
    }
}
