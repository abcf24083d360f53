/*
 * Binds the first three ranking entries into fixed podium slots inside an existing header view. A
 * null list hides the whole header. A non-null list shows it and feeds indexes 0, 1 and 2 to the
 * three slots, and each slot binds through one shared routine using its own view ids. Entries past
 * index 2 are ignored.
 */
package cn.callalin.android.voyager.lib.business.ucenter.rank.distance.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.challenge.detail.model.UserRank
import cn.callalin.android.voyager.lib.framework.imageload.loadImage
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.framework.widget.DigitFontTextView

internal class DistanceRankTopHolder(val itemView: View) {

    /**
     * getOrNull makes short lists safe. With two entries the third slot gets null and shows the
     * placeholder, and an empty list shows the header with all three slots as placeholders.
     */
    fun bind(list: List<UserRank>?) {
        if (list != null) {
            itemView.visibility = View.VISIBLE

            val numOneRank = list.getOrNull(0)
            val numTwoRank = list.getOrNull(1)
            val numThreeRank = list.getOrNull(2)

            bindNumOne(numOneRank)
            bindNumTwo(numTwoRank)
            bindNumThree(numThreeRank)
        } else {
            itemView.visibility = View.GONE
        }
    }

    /**
     * Each bindNum method only resolves its slot's view ids. All the filling and clearing happens
     * in bindRank.
     */
    private fun bindNumOne(rank: UserRank?) {
        val avatarIv = itemView.findViewById<ImageView>(R.id.numOneAvatarIv)
        val nameTv = itemView.findViewById<TextView>(R.id.numOneNameTv)
        val rankTv = itemView.findViewById<DigitFontTextView>(R.id.numOneRankTv)
        val descTv = itemView.findViewById<TextView>(R.id.numOneDescTv)
        bindRank(rank, avatarIv, nameTv, rankTv, descTv)
    }

    private fun bindNumTwo(rank: UserRank?) {
        val avatarIv = itemView.findViewById<ImageView>(R.id.numTwoAvatarIv)
        val nameTv = itemView.findViewById<TextView>(R.id.numTwoNameTv)
        val rankTv = itemView.findViewById<DigitFontTextView>(R.id.numTwoRankTv)
        val descTv = itemView.findViewById<TextView>(R.id.numTwoDescTv)
        bindRank(rank, avatarIv, nameTv, rankTv, descTv)
    }

    private fun bindNumThree(rank: UserRank?) {
        val avatarIv = itemView.findViewById<ImageView>(R.id.numThreeAvatarIv)
        val nameTv = itemView.findViewById<TextView>(R.id.numThreeNameTv)
        val rankTv = itemView.findViewById<DigitFontTextView>(R.id.numThreeRankTv)
        val descTv = itemView.findViewById<TextView>(R.id.numThreeDescTv)
        bindRank(rank, avatarIv, nameTv, rankTv, descTv)
    }

    /**
     * Every field is written in both branches, so a slot that held a user earlier is fully reset
     * when it later receives null.
     */
    private fun bindRank(rank: UserRank?, avatarIv: ImageView, nameTv: TextView, rankTv: TextView, descTv: TextView) {
        if (rank != null) {
            avatarIv.loadImage(rank.user.avatar, R.drawable.vyg__user_avatar_default)
            avatarIv.setOnClickListener {
                Navigator.openGuestProfile(rank.user.uid, rank.user.wxToken)
            }

            nameTv.text = rank.user.nickName
            rankTv.text = rank.rank
            // Only the quotient of distance divided by 1000 is shown here. There is no km suffix,
            // and no dash for non-positive values as the other holders use.
            descTv.text = "${rank.distance / 1000}"
        } else {
            // Empty podium slot
            avatarIv.setImageResource(R.drawable.vyg__user_avatar_default)
            // Clearing the listener stops a tap on an empty slot from opening a previously bound
            // user's profile.
            avatarIv.setOnClickListener(null)
            // Placeholder text shown in place of a name for an unfilled slot.
            nameTv.text = "虚位以待"
            rankTv.text = ""
            descTv.text = ""
        }
    }
}
