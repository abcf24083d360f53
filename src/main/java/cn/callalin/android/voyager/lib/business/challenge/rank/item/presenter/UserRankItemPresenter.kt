/*
 * Binds one plain ranking row from a UserRank. It sets the avatar, nickname and rank text, and
 * makes a tap on the avatar open that user's guest profile. It also shows an achievement line
 * whose presence and color depend on the entry.
 */
package cn.callalin.android.voyager.lib.business.challenge.rank.item.presenter

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.challenge.detail.model.UserRank
import cn.callalin.android.voyager.lib.business.challenge.rank.item.holder.UserRankItemHolder
import cn.callalin.android.voyager.lib.business.challenge.rank.item.viewmodel.UserRankItemViewModel
import cn.callalin.android.voyager.lib.framework.imageload.loadImage
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.framework.widget.DigitFontTextView

class UserRankItemPresenter(
        ui: UserRankItemHolder
) : BaseItemPresenter<UserRankItemHolder, UserRankItemViewModel>(ui) {

    override fun bindModel(viewModel: UserRankItemViewModel) {
        super.bindModel(viewModel)

        bindRank(viewModel.userRank)
    }

    private fun bindRank(userRank: UserRank) {
        val holder = ui
        holder.view.findViewById<ImageView>(R.id.avatarIv).loadImage(userRank.user.avatar, R.drawable.vyg__user_avatar_default)
        // The listener captures this userRank, and binding again replaces it, so a recycled row
        // opens the profile of the entry it now shows.
        holder.view.findViewById<ImageView>(R.id.avatarIv).setOnClickListener { Navigator.openGuestProfile(userRank.user.uid, userRank.user.wxToken) }
        holder.view.findViewById<TextView>(R.id.nameTv).text = userRank.user.nickName
        holder.view.findViewById<DigitFontTextView>(R.id.rankTv).text = userRank.rank
        // Inside run, this is the achievement text. The line is made visible again here because a
        // recycled row may have hidden it.
        userRank.achievement?.run {
            holder.view.findViewById<TextView>(R.id.descTv).visibility = View.VISIBLE
            // Completed entries use the vyg__FF3140 color; the others use vyg__font_363a3e.
            if (userRank.complete)
                holder.view.findViewById<TextView>(R.id.descTv).setTextColor(ContextCompat.getColor(context, R.color.vyg__FF3140))
            else
                holder.view.findViewById<TextView>(R.id.descTv).setTextColor(ContextCompat.getColor(context, R.color.vyg__font_363a3e))
            holder.view.findViewById<TextView>(R.id.descTv).text = this
        } ?: let {
            holder.view.findViewById<TextView>(R.id.descTv).visibility = View.GONE
        }
    }
}
