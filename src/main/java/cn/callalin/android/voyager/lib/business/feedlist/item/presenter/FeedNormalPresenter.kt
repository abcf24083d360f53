/*
 * Fills one feed row view from a FeedNormalViewModel. bind calls super.bind first, then reads
 * model.feedItem and hands it to a series of bind helpers; each finds child views by id under
 * ui.view, writes text, images and visibility, and attaches click handlers that navigate, share or
 * like. Liker avatars and comment rows are inflated once and stored as children tagged with small
 * holder objects. When a row is bound again, those children are reused, shown or hidden rather
 * than rebuilt.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.image.loader.ImageLoader
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.article.model.ArticleDetailModel
import cn.callalin.android.voyager.lib.business.comment.ZanManager
import cn.callalin.android.voyager.lib.business.comment.base.Comment
import cn.callalin.android.voyager.lib.business.feedlist.FeedNavigator
import cn.callalin.android.voyager.lib.business.feedlist.FeedType
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.NormalItem
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedNormalViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem
import cn.callalin.android.voyager.lib.business.ucenter.follow.FollowHelper
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.framework.share.ShareHelper
import cn.callalin.android.voyager.lib.framework.widget.ScaleImageView
import cn.callalin.android.voyager.lib.util.DateUtils
import cn.callalin.android.voyager.lib.util.DisplayUtils

/**
 * Presenter for a NormalItem cell; every helper looks up its views again by id on each bind
 * instead of caching them in fields.
 */
class FeedNormalPresenter(ui: NormalItem) : BaseFeedItemPresenter<NormalItem, FeedNormalViewModel>(ui) {

    /**
     * The helpers run in a fixed sequence, and each one fully overwrites the views it owns. That
     * lets a reused row carry no state over from its previous item.
     */
    override fun bind(viewModel: FeedNormalViewModel, position: Int) {
        super.bind(viewModel, position)
        val feedItem = model.feedItem
        bindUser(feedItem.user, viewModel.showFollowBtn)
        bindCreateTime(feedItem)
        bindTitle(feedItem)
        bindCover(feedItem)
        bindShare(feedItem)
        bindLike(feedItem)
        bindLikeUsers(feedItem)
        bindCommentCount(feedItem)
        bindComments(feedItem)

        // This lambda reads model.feedItem when it is clicked, not the feedItem captured above, so
        // it opens whatever item the presenter holds at that moment.
        ui.view.setOnClickListener { FeedNavigator.openFeedItem(model.feedItem) }

        // Only article items set this label; for other content types the text is cleared.
        if (FeedType.Content.ARTICLE.value.equals(feedItem.contentType, ignoreCase = true)) {
            ui.view.findViewById<TextView>(R.id.feedTypeTv).text = "文章"
        } else {
            ui.view.findViewById<TextView>(R.id.feedTypeTv).text = ""
        }
    }

    /**
     * The avatar and the nickname both open the same guest profile, using the uid and wxToken
     * captured at bind time. FollowHelper configures the follow button only when showFollow is
     * true; otherwise the button is GONE.
     */
    private fun bindUser(info: VygUserInfo?, showFollow: Boolean) {
        // With no user, the avatar, name and follow button are reset.
        if (info == null) {
            clearUser()
            return
        }

        ImageLoader.display(ui.view.findViewById(R.id.avatarIv), info.avatar,
                R.drawable.vyg__user_avatar_default,
                R.drawable.vyg__user_avatar_default, null)
        ui.view.findViewById<TextView>(R.id.nameTv).text = info.nickName
        ui.view.findViewById<TextView>(R.id.nameTv).setOnClickListener { Navigator.openGuestProfile(info.uid, info.wxToken) }
        ui.view.findViewById<ImageView>(R.id.avatarIv).setOnClickListener { Navigator.openGuestProfile(info.uid, info.wxToken) }

        if (showFollow) {
            ui.view.findViewById<TextView>(R.id.followTv).visibility = View.VISIBLE
            FollowHelper.bindFollowButton(ui.view.findViewById(R.id.followTv), info)
        } else {
            ui.view.findViewById<TextView>(R.id.followTv).visibility = View.GONE
        }
    }

    private fun bindCreateTime(item: FeedItem) {
        // Shows the item's time as relative text produced by DateUtils.
        ui.view.findViewById<TextView>(R.id.createTimeTv).text = DateUtils.formatRelativeTime(item.time)
    }

    private fun bindTitle(item: FeedItem) {
        ui.view.findViewById<TextView>(R.id.titleTv).text = item.title
    }

    private fun bindCover(item: FeedItem) {
        // The cover is loaded as a bitmap into videoIv, with a colour placeholder. The duration
        // label and play icon are always hidden for this row type.
        AsImage.ofBitmap(item.cover)
                .setPlaceholder(R.color.vyg__image_default)
                .into(ui.view.findViewById<ScaleImageView>(R.id.videoIv))
        ui.view.findViewById<TextView>(R.id.timeTv).visibility = View.GONE
        ui.view.findViewById<ImageView>(R.id.playIv).visibility = View.GONE
    }

    private fun bindShare(item: FeedItem) {
        // The click builds a new ArticleDetailModel carrying only the id, title and cover of the
        // item bound at that time.
        ui.view.findViewById<LinearLayout>(R.id.shareLayout).setOnClickListener {
            val article = ArticleDetailModel().apply {
                articleId = item.contentId
                title = item.title
                cover = item.cover
            }
            ShareHelper.shareArticle(article)
        }
    }

    private fun bindLike(item: FeedItem) {
        // The icon and the count come straight from the item and are not changed locally when the
        // like area is tapped.
        if (item.liked) {
            ui.view.findViewById<ImageView>(R.id.likeIv).setImageResource(R.drawable.vyg__feed_icon_like_selected)
        } else {
            ui.view.findViewById<ImageView>(R.id.likeIv).setImageResource(R.drawable.vyg__feed_icon_like)
        }
        ui.view.findViewById<TextView>(R.id.likeCountTv).text = item.likeCnt.toString()

        // Passes the liked state as it was at bind time, and the item's own content type.
        ui.view.findViewById<LinearLayout>(R.id.likeLayout).setOnClickListener { ZanManager.zan(item.contentId, item.liked, FeedType.parseContentType(item.contentType)) }
    }

    private fun bindCommentCount(item: FeedItem) {
        ui.view.findViewById<TextView>(R.id.commentCountTv).text = item.commentCnt.toString()
    }

    /**
     * Shows up to four liker avatars in reusable slots. Slot k is child k of likeListLayout; it is
     * inflated the first time it is needed and hidden, not removed, when unused. Slots are always
     * added in order, so child index k stays equal to slot k.
     */
    private fun bindLikeUsers(item: FeedItem) {
        if (CollectionUtils.isNotEmpty(item.likedUsers)) {
            ui.view.findViewById<LinearLayout>(R.id.likesLayout).visibility = View.VISIBLE
            // The label uses likeCnt, the server count, not the size of likedUsers, so it can
            // exceed four.
            ui.view.findViewById<TextView>(R.id.likesCountTv).text = item.likeCnt.toString() + " 人喜欢"

            val layout = ui.view.findViewById<LinearLayout>(R.id.likeListLayout)
            // Only the first four users are kept. For example, six likers become the first four,
            // and userSize is then 4.
            val users = if (item.likedUsers!!.size > 4) item.likedUsers!!.subList(0, 4) else item.likedUsers
            val userSize = users!!.size
            val childCount = layout.childCount
            for (k in 0..3) {
                // Every existing child must carry a LikeUserItemViewHolder tag; the non-null cast
                // requires it.
                var existViewHolder: LikeUserItemViewHolder? = if (childCount > k) layout.getChildAt(k).getTag(R.id.vyg__view_holder_id) as LikeUserItemViewHolder else null
                if (userSize > k) {
                    if (existViewHolder == null) {
                        val itemView = LayoutInflater.from(context).inflate(R.layout.vyg__feed_item_moment_like_user_item, layout, false)
                        val itemHolder = LikeUserItemViewHolder(itemView, itemView.findViewById(R.id.userAvatarIv))
                        existViewHolder = itemHolder
                        if (k > 0) {
                            val layoutParams = itemView.layoutParams as ViewGroup.MarginLayoutParams
                            // Each slot after the first gets a -5dp left margin, so the avatars
                            // overlap.
                            layoutParams.setMargins(DisplayUtils.dpToPx(-5f), 0, 0, 0)
                        }
                        itemView.setTag(R.id.vyg__view_holder_id, itemHolder)
                        layout.addView(itemView)
                    }
                    existViewHolder.itemView.visibility = View.VISIBLE
                    // Avatars are placed in reverse order. With users [A, B, C], slot 0 shows C,
                    // slot 1 shows B, slot 2 shows A, and slot 3 is hidden if it exists.
                    ImageLoader.display(existViewHolder.avatarIv, users[userSize - k - 1].avatar,
                            R.drawable.vyg__user_avatar_default,
                            R.drawable.vyg__user_avatar_default, null)
                } else {
                    // Hidden slots stay in the layout, so a later bind with more likers can show
                    // them again without inflating.
                    existViewHolder?.itemView?.visibility = View.GONE
                }
            }
        } else {
            ui.view.findViewById<LinearLayout>(R.id.likesLayout).visibility = View.GONE
        }
    }


    /**
     * Shows at most two comments in list order, using the same slot reuse as the liker avatars.
     * The emptiness check reads model.feedItem, which bind passes in as item.
     */
    private fun bindComments(item: FeedItem) {
        if (CollectionUtils.isNotEmpty(model.feedItem.comments)) {
            ui.view.findViewById<LinearLayout>(R.id.commentsLayout).visibility = View.VISIBLE

            // The total-count label appears only when commentCnt is above 2. A count of 5 shows it
            // with 5; a count of 2 hides it even when two comments are listed.
            if (item.commentCnt > 2) {
                ui.view.findViewById<TextView>(R.id.commentsCountTv).visibility = View.VISIBLE
                ui.view.findViewById<TextView>(R.id.commentsCountTv).text = "全部" + item.commentCnt + "条回复"
            } else {
                ui.view.findViewById<TextView>(R.id.commentsCountTv).visibility = View.GONE
            }

            val layout = ui.view.findViewById<LinearLayout>(R.id.commentListLayout)
            // Only the first two comments are kept; with one comment, userSize is 1 and slot 1 is
            // hidden.
            val comms = if (item.comments!!.size > 2) item.comments!!.subList(0, 2) else item.comments
            val userSize = comms!!.size
            val childCount = layout.childCount
            for (k in 0..1) {
                // Every existing child must carry a CommentItemViewHolder tag, just as in the
                // avatar list.
                var existViewHolder: CommentItemViewHolder? = if (childCount > k) layout.getChildAt(k).getTag(R.id.vyg__view_holder_id) as CommentItemViewHolder else null
                if (userSize > k) {
                    if (existViewHolder == null) {
                        val itemView = LayoutInflater.from(context).inflate(R.layout.vyg__feed_item_moment_comment_item, layout, false)
                        val itemHolder = CommentItemViewHolder(itemView, itemView.findViewById(R.id.commentNameTv), itemView.findViewById(R.id.commentContentTv))
                        existViewHolder = itemHolder
                        itemView.setTag(R.id.vyg__view_holder_id, itemHolder)
                        layout.addView(itemView)
                    }

                    existViewHolder.itemView.visibility = View.VISIBLE
                    val comment: Comment = comms[k]
                    // Each shown comment must have a non-null author. The nickname is followed by
                    // a colon, and the content goes in a separate view.
                    existViewHolder.commentNameTv.text = comment.author!!.nickName + ':'
                    existViewHolder.commentContentTv.text = comment.content
                } else {
                    existViewHolder?.itemView?.visibility = View.GONE
                }
            }
        } else {
            ui.view.findViewById<LinearLayout>(R.id.commentsLayout).visibility = View.GONE
        }
    }

    /**
     * Stored as the tag under vyg__view_holder_id on each avatar slot, so the slot's image view
     * can be found again without another lookup.
     */
    class LikeUserItemViewHolder(val itemView: View, val avatarIv: ImageView)

    /**
     * Stored as the tag on each comment slot; it holds the slot's name and content views for
     * reuse.
     */
    class CommentItemViewHolder(val itemView: View, val commentNameTv: TextView, val commentContentTv: TextView)
}
