/*
 * Fills the three fixed top-rank slots of a rank header layout. Each bindNum method looks up its
 * own slot's avatar, name, rank and description views and hands them to bindRank together with a
 * possibly null UserRank. bindRank either fills the views from the rank and makes the avatar open
 * that user's profile, or resets the image, click listener and texts to placeholders. A slot can
 * therefore be bound with data and later emptied without showing the earlier user.
 */
package cn.callalin.android.voyager.lib.business.challenge.rank.item.holder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder
import cn.callalin.android.voyager.lib.business.challenge.detail.model.UserRank
import cn.callalin.android.voyager.lib.framework.imageload.loadImage
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.framework.widget.DigitFontTextView

class UserRankHeadHolder(viewGroup: ViewGroup) : BaseViewHolder(viewGroup) {
    override fun getLayoutId(): Int = R.layout.vyg__challenge_detail_section_user_rank_header

    fun bindNumOne(rank:UserRank?) {
        bindRank(rank,
                view.findViewById<ImageView>(R.id.numOneAvatarIv),
                view.findViewById<TextView>(R.id.numOneNameTv),
                view.findViewById<DigitFontTextView>(R.id.numOneRankTv),
                view.findViewById<TextView>(R.id.numOneDescTv))
    }

    fun bindNumTwo(rank:UserRank?) {
        bindRank(rank,
                view.findViewById<ImageView>(R.id.numTwoAvatarIv),
                view.findViewById<TextView>(R.id.numTwoNameTv),
                view.findViewById<DigitFontTextView>(R.id.numTwoRankTv),
                view.findViewById<TextView>(R.id.numTwoDescTv))
    }

    fun bindNumThree(rank:UserRank?) {
        bindRank(rank,
                view.findViewById<ImageView>(R.id.numThreeAvatarIv),
                view.findViewById<TextView>(R.id.numThreeNameTv),
                view.findViewById<DigitFontTextView>(R.id.numThreeRankTv),
                view.findViewById<TextView>(R.id.numThreeDescTv))
    }

    // Without a rank the slot shows the default avatar and a placeholder name
    private fun bindRank(rank: UserRank?, avatarIv: ImageView, nameTv: TextView, rankTv: TextView, descTv: TextView) {
        if (rank != null) {
            // The default avatar drawable is passed along with the avatar URL, so the slot has an
            // image even before or without a loaded picture.
            avatarIv.loadImage(rank.user.avatar, R.drawable.vyg__user_avatar_default)

            // The listener captures this rank's uid and wxToken, so a tap opens the profile of the
            // user shown in this slot.
            avatarIv.setOnClickListener {
                Navigator.openGuestProfile(rank.user.uid, rank.user.wxToken)
            }
            nameTv.text = rank.user.nickName
            rankTv.text = rank.rank

            // Only a null achievement hides the description; an empty string still leaves it
            // visible with no text.
            if (rank.achievement != null) {
                descTv.visibility = View.VISIBLE
                descTv.text = rank.achievement
            } else {
                descTv.visibility = View.GONE
            }
        } else {
            avatarIv.setImageResource(R.drawable.vyg__user_avatar_default)
            // Clearing the listener stops a tap on an empty slot from opening the profile of a
            // user bound to it earlier.
            avatarIv.setOnClickListener(null)
            nameTv.text = "虚位以待"
            rankTv.text = ""
            descTv.text = ""
        }
    }
}
