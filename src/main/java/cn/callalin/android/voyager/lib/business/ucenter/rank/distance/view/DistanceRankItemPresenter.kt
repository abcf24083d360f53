/*
 * Fills one list row from a UserRankItemViewModel. It shows the avatar, name, rank text and
 * distance, and opens the user's guest profile on an avatar tap. The background depends on the row
 * position, so the first row can be drawn differently from the rest.
 */
package cn.callalin.android.voyager.lib.business.ucenter.rank.distance.view

import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.challenge.detail.model.UserRank
import cn.callalin.android.voyager.lib.business.challenge.rank.item.viewmodel.UserRankItemViewModel
import cn.callalin.android.voyager.lib.framework.imageload.loadImage
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.framework.widget.DigitFontTextView

class DistanceRankItemPresenter(ui: DistanceRankItemHolder) : BaseItemPresenter<DistanceRankItemHolder, UserRankItemViewModel>(ui) {

    /**
     * super.bind runs first so the base presenter's own binding happens before this row's views
     * are filled.
     */
    override fun bind(viewModel: UserRankItemViewModel, position: Int) {
        super.bind(viewModel, position)
        LogUtils.error("DistanceRankItemPresenter", "position=$position")
        // Row 0 gets a shape drawable background. Every other row is reset to plain white, which
        // matters because holders are reused and a recycled first row would otherwise keep the
        // shape.
        if (position == 0) {
            ui.itemView.setBackgroundResource(R.drawable.vyg__shape_ffffff_rt12)
        } else {
            ui.itemView.setBackgroundResource(R.color.vyg__white)
        }
        bindUserRank(viewModel.userRank)
    }

    /**
     * The views are looked up again on every bind. The avatar listener captures this rank, so each
     * rebind points the tap at the newly bound user.
     */
    private fun bindUserRank(rank: UserRank) {
        ui.view.findViewById<ImageView>(R.id.avatarIv).loadImage(rank.user.avatar, R.drawable.vyg__user_avatar_default)
        ui.view.findViewById<ImageView>(R.id.avatarIv).setOnClickListener {
            Navigator.openGuestProfile(rank.user.uid, rank.user.wxToken)
        }
        ui.view.findViewById<TextView>(R.id.nameTv).text = rank.user.nickName
        ui.view.findViewById<DigitFontTextView>(R.id.rankTv).text = rank.rank
        // As in the footer row, a non-positive distance shows a dash. A positive one is divided by
        // 1000 with a km suffix.
        if (rank.distance <= 0) {
            ui.view.findViewById<TextView>(R.id.descTv).text = "——"
        } else {
            ui.view.findViewById<TextView>(R.id.descTv).text = "${rank.distance / 1000} km"
        }
    }

}
