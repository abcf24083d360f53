/*
 * Binds UserRank entries into a rank section: three fixed slots in the holder's own layout, plus
 * any number of extra rows inflated on demand. The three slot methods and inflateRankView only
 * look up their views and pass them to one shared private binder. That binder sets the avatar,
 * name, rank text and an optional achievement line, and makes the avatar open the user's guest
 * profile. Fixed slots keep the layout's description color, while inflated rows color it by
 * completion.
 */
package cn.callalin.android.voyager.lib.business.challenge.detail.item.holder

import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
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

class UserRankItem(parent: ViewGroup) : BaseViewHolder(parent) {

    override fun getLayoutId(): Int {
        return R.layout.vyg__challenge_detail_section_user_rank
    }

    /**
     * Fills the first fixed slot; the second and third slot methods below differ only in the view
     * ids they look up.
     */
    fun bindFirstRank(userRank: UserRank) {
        val avatarIv = view.findViewById<ImageView>(R.id.numOneAvatarIv)
        val nameTv = view.findViewById<TextView>(R.id.numOneNameTv)
        val rankTv = view.findViewById<DigitFontTextView>(R.id.numOneRankTv)
        val descTv = view.findViewById<TextView>(R.id.numOneDescTv)
        bindRank(userRank, avatarIv, nameTv, rankTv, descTv)
    }

    fun bindSecondRank(userRank: UserRank) {
        val avatarIv = view.findViewById<ImageView>(R.id.numTwoAvatarIv)
        val nameTv = view.findViewById<TextView>(R.id.numTwoNameTv)
        val rankTv = view.findViewById<DigitFontTextView>(R.id.numTwoRankTv)
        val descTv = view.findViewById<TextView>(R.id.numTwoDescTv)
        bindRank(userRank, avatarIv, nameTv, rankTv, descTv)
    }

    fun bindThirdRank(userRank: UserRank) {
        val avatarIv = view.findViewById<ImageView>(R.id.numThreeAvatarIv)
        val nameTv = view.findViewById<TextView>(R.id.numThreeNameTv)
        val rankTv = view.findViewById<DigitFontTextView>(R.id.numThreeRankTv)
        val descTv = view.findViewById<TextView>(R.id.numThreeDescTv)
        bindRank(userRank, avatarIv, nameTv, rankTv, descTv)
    }

    /**
     * Inflates with attachToRoot false, so the caller must add the returned view to viewGroup; the
     * parent is passed only so the row's layout params resolve against it.
     */
    fun inflateRankView(userRank: UserRank, viewGroup: ViewGroup): View {
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.vyg__challenge_detail_section_user_rank_item, viewGroup, false)
        val avatarIv = view.findViewById<ImageView>(R.id.avatarIv)
        val nameTv = view.findViewById<TextView>(R.id.nameTv)
        val rankTv = view.findViewById<DigitFontTextView>(R.id.rankTv)
        val descTv = view.findViewById<TextView>(R.id.descTv)
        bindRank(userRank, avatarIv, nameTv, rankTv, descTv, false)
        return view
    }

    // When plain is false, the description color reflects whether the challenge is complete
    private fun bindRank(userRank: UserRank, avatarIv: ImageView, nameTv: TextView, rankTv: TextView, descTv: TextView, plain: Boolean = true) {
        avatarIv.loadImage(userRank.user.avatar, R.drawable.vyg__user_avatar_default)
        avatarIv.setOnClickListener(UserRankClickListener(userRank))
        nameTv.text = userRank.user.nickName
        rankTv.text = userRank.rank
        // Both branches set visibility, so a view bound earlier in the other state is reset; a
        // null achievement uses GONE and takes no space.
        userRank.achievement?.let {
            descTv.visibility = View.VISIBLE
            // In plain mode the color is left untouched and keeps whatever the layout or an
            // earlier bind set.
            if (!plain) descTv.setTextColor(if (userRank.complete) {
                ContextCompat.getColor(descTv.context, R.color.vyg__FF3140)
            } else {
                ContextCompat.getColor(descTv.context, R.color.vyg__font_363a3e)
            })
            descTv.text = it
        } ?: run {
            descTv.visibility = View.GONE
        }
    }

    /**
     * Captures the UserRank at bind time so each avatar opens its own user's guest profile with
     * that user's uid and wxToken.
     */
    private class UserRankClickListener(private val userRank: UserRank) : View.OnClickListener {
        override fun onClick(v: View?) {
            Navigator.openGuestProfile(userRank.user.uid, userRank.user.wxToken)
        }
    }



}
