/*
 * Binds one row of a user list: avatar, nickname, gender icon, a line of counts, an optional
 * follow button, and a click that opens the user's guest profile. Every view is looked up from the
 * item view on each bind. Each view's state is set in every branch, so a recycled row keeps
 * nothing from the user it showed before.
 */
package cn.callalin.android.voyager.lib.business.ucenter.follow.item

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.ucenter.follow.FollowHelper
import cn.callalin.android.voyager.lib.framework.imageload.loadImage
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import cn.callalin.android.voyager.lib.framework.route.Navigator

class UserListItemPresenter(ui: UserListItemView)
    : BaseItemPresenter<UserListItemView, UserListItemViewModel>(ui) {

    override fun bind(viewModel: UserListItemViewModel, position: Int) {
        super.bind(viewModel, position)
        val userInfo = viewModel.user
        val avatarIv = view.itemView.findViewById<ImageView>(R.id.avatarIv)
        avatarIv.loadImage(userInfo.avatar, R.drawable.vyg__user_avatar_default)

        val nameTv = view.itemView.findViewById<TextView>(R.id.nameTv)
        nameTv.text = userInfo.nickName

        val genderIv = view.itemView.findViewById<ImageView>(R.id.genderIv)
        // Any user for whom isMale() is false gets the female icon.
        if (userInfo.isMale()) {
            genderIv.setImageResource(R.drawable.vyg__icon_male)
        } else {
            genderIv.setImageResource(R.drawable.vyg__icon_female)
        }

        bindDescription(userInfo)

        // Visibility is set in both branches because the row may have been bound earlier with the
        // other setting.
        if (model.showFollowButton) {
            val followTv = view.itemView.findViewById<TextView>(R.id.followTv)
            followTv.visibility = View.VISIBLE
            bindFollow(userInfo)
        } else {
            val followTv = view.itemView.findViewById<TextView>(R.id.followTv)
            followTv.visibility = View.GONE
        }

        view.itemView.setOnClickListener {
            Navigator.openGuestProfile(userInfo.uid, userInfo.wxToken)
        }
    }

    private fun bindDescription(info: VygUserInfo) {
        val descTv = view.itemView.findViewById<TextView>(R.id.descTv)
        // Joins mCnt, rCnt and flwrCnt into one line. Each count is followed by its fixed label,
        // and the three are separated by bars.
        descTv.text = "${info.mCnt}动态 | ${info.rCnt}路线 | ${info.flwrCnt}粉丝"
    }

    private fun bindFollow(info: VygUserInfo) {
        val followTv = view.itemView.findViewById<TextView>(R.id.followTv)
        // The follow button's text and behaviour are left entirely to FollowHelper, the same
        // helper the recommended-users card uses.
        FollowHelper.bindFollowButton(followTv, info)
    }
}
