/*
 * Shows one ranking entry in a footer row that is inflated once and appended to the given
 * ViewGroup. The row starts hidden. Each bind call shows it and fills it from the rank, or hides
 * it again when the rank is null. The share action is offered only when the entry belongs to the
 * signed-in account.
 */
package cn.callalin.android.voyager.lib.business.ucenter.rank.distance.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.challenge.detail.model.UserRank
import cn.callalin.android.voyager.lib.framework.imageload.loadImage
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.framework.share.ShareHelper
import cn.callalin.android.voyager.lib.framework.widget.DigitFontTextView

internal class DistanceRankBottomHolder(viewGroup: ViewGroup) {
    /**
     * The view is inflated with attachToRoot false so that the init block can add it itself, after
     * first hiding it.
     */
    private var itemView: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.vyg__ucenter_rank_distance_bottom, viewGroup, false)

    init {
        itemView.visibility = View.GONE
        viewGroup.addView(itemView)
    }

    /**
     * The same view is re-bound on each call, so the click listeners are replaced every time. The
     * share button's visibility is set in both branches so a previous bind's state never lingers.
     */
    fun bind(rank: UserRank?) {
        if (rank != null) {
            itemView.visibility = View.VISIBLE

            itemView.findViewById<DigitFontTextView>(R.id.rankTv).text = rank.rank
            itemView.findViewById<TextView>(R.id.nameTv).text = rank.user.nickName
            // A zero or negative distance shows a dash placeholder instead of a number.
            if (rank.distance <= 0) {
                itemView.findViewById<TextView>(R.id.distanceTv).text = "——"
            } else {
                // Otherwise the distance is divided by 1000 and given a km suffix.
                itemView.findViewById<TextView>(R.id.distanceTv).text = "${rank.distance / 1000} km"
            }
            itemView.findViewById<ImageView>(R.id.avatarIv).loadImage(rank.user.avatar, R.drawable.vyg__user_avatar_default)
            itemView.findViewById<ImageView>(R.id.avatarIv).setOnClickListener {
                Navigator.openGuestProfile(rank.user.uid, rank.user.wxToken)
            }
            // Only the account owner's own entry gets a visible share button wired to share its
            // ranking.
            if (AccountHelper.isCurrentUser(rank.user.uid)) {
                itemView.findViewById<TextView>(R.id.shareTv).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.shareTv).setOnClickListener {
                    ShareHelper.shareRanking(rank.user.uid)
                }
            } else {
                itemView.findViewById<TextView>(R.id.shareTv).visibility = View.GONE
            }
        } else {
            itemView.visibility = View.GONE
        }
    }
}
