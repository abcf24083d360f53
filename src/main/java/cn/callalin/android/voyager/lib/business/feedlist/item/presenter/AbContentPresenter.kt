/*
 * Binds a FeedAbContentViewModel into an AbContentItem: the author row, the creation time, the
 * post title and an embedded section card. bind runs super.bind first, then each private helper
 * writes only its own views. A click on the whole item opens the section's nav protocol. Optional
 * texts are switched between VISIBLE and GONE on every bind, so a recycled holder never keeps text
 * or visibility left over from an earlier item.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.presenter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.image.loader.ImageLoader
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedSection
import cn.callalin.android.voyager.lib.business.ucenter.follow.FollowHelper
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import cn.callalin.android.voyager.lib.util.DateUtils

class AbContentPresenter(ui: AbContentItem) : BaseFeedItemPresenter<AbContentItem, FeedAbContentViewModel>(ui) {

    /**
     * The author comes from feedItem, while the card and the click target come from content, the
     * section paired with it in the view model.
     */
    override fun bind(viewModel: FeedAbContentViewModel, position: Int) {
        super.bind(viewModel, position)

        bindUser(viewModel.feedItem.user, viewModel.showFollowBtn)
        bindTime(viewModel.feedItem)
        bindTitle(viewModel.feedItem.title)
        bindCard(viewModel.content)
        bindSectionClick(viewModel.content)
    }

    private fun bindSectionClick(section: FeedSection) {
        // A new listener is set on each bind and replaces the previous one, so a recycled row
        // navigates to its current section.
        view.view.setOnClickListener(NavClickListener(section))
    }

    private fun bindUser(info: VygUserInfo?, showFollowBtn: Boolean) {
        // A null user clears the user views and returns.
        if (info == null) {
            clearUser()
            return
        }

        ImageLoader.displayImage(view.view.findViewById<ImageView>(R.id.avatarIv),
                info.avatar,
                R.drawable.vyg__user_avatar_default,
                R.drawable.vyg__user_avatar_default,
                null)
        // The name and the avatar both open the same user's guest profile, through separate
        // listener classes.
        view.view.findViewById<TextView>(R.id.nameTv).text = info.nickName
        view.view.findViewById<TextView>(R.id.nameTv).setOnClickListener(NameClickListener(info))

        view.view.findViewById<ImageView>(R.id.avatarIv).setOnClickListener(AvatarClickListener(info))

        // Visibility is set in both branches because holders are reused. When the button is shown,
        // FollowHelper wires it to this user.
        if (showFollowBtn) {
            view.view.findViewById<TextView>(R.id.followTv).visibility = View.VISIBLE
            FollowHelper.bindFollowButton(view.view.findViewById<TextView>(R.id.followTv), info)
        } else {
            view.view.findViewById<TextView>(R.id.followTv).visibility = View.GONE
        }
    }

    private fun bindTime(item: FeedItem) {
        // The time is taken from the feed item itself, not from the section shown in the card.
        view.view.findViewById<TextView>(R.id.createTimeTv).text = DateUtils.formatRelativeTime(item.time)
    }

    private fun bindTitle(title: String?) {
        // When the check fails, the title view is set to GONE rather than left holding stale text,
        // so no empty gap remains.
        if (StringUtils.isNotEmpty(title)) {
            view.itemView.findViewById<TextView>(R.id.titleTv).visibility = View.VISIBLE
            view.itemView.findViewById<TextView>(R.id.titleTv).text = title
        } else {
            view.itemView.findViewById<TextView>(R.id.titleTv).visibility = View.GONE
        }
    }

    private fun bindCard(section: FeedSection) {
        run {
            // The cover is loaded through AsImage with the route-cover drawable as placeholder.
            AsImage.ofBitmap(section.cover)
                    .setPlaceholder(R.drawable.vyg__route_cover_default)
                    .into(view.itemView.findViewById<ImageView>(R.id.cardCoverIv))
        }

        // The card title follows the same show-or-GONE rule as the post title.
        if (StringUtils.isNotEmpty(section.title)) {
            view.itemView.findViewById<TextView>(R.id.cardTitleTv).visibility = View.VISIBLE
            view.itemView.findViewById<TextView>(R.id.cardTitleTv).text = section.title
        } else {
            view.itemView.findViewById<TextView>(R.id.cardTitleTv).visibility = View.GONE
        }

        // The card description follows the same rule, so a card can show a cover alone.
        if (StringUtils.isNotEmpty(section.description)) {
            view.itemView.findViewById<TextView>(R.id.cardDescTv).visibility = View.VISIBLE
            view.itemView.findViewById<TextView>(R.id.cardDescTv).text = section.description
        } else {
            view.itemView.findViewById<TextView>(R.id.cardDescTv).visibility = View.GONE
        }
    }
}
