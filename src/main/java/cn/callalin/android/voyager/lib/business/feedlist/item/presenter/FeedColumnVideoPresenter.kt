/*
 * Binds one column-video feed card: the author row with an optional follow button, the relative
 * time, title, cover with a duration badge, like state and count, a strip of liked users' avatars,
 * and a preview of comments. bind stores the model first. It then passes the model's feedItem and
 * column to the private bind helpers in a fixed order, and makes the whole card open the feed
 * item. The avatar and comment lists reuse their child views across binds. Each slot's holder is
 * found through the R.id.vyg__view_holder_id tag, only missing slots are inflated, and extra slots
 * are hidden instead of removed.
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
import cn.callalin.android.voyager.lib.business.feedlist.FeedNavigator
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.NormalItem
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedColumnVideoViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedColumnVideo
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem
import cn.callalin.android.voyager.lib.business.ucenter.follow.FollowHelper
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import cn.callalin.android.voyager.lib.framework.widget.ScaleImageView
import cn.callalin.android.voyager.lib.util.DateUtils
import cn.callalin.android.voyager.lib.util.DisplayUtils

class FeedColumnVideoPresenter(ui: NormalItem) : BaseFeedItemPresenter<NormalItem, FeedColumnVideoViewModel>(ui) {

    /**
     * The helpers read this.model, not the nullable parameter, so super.bind must run first. The
     * card's click lambda is replaced on every bind and reads this.model at the moment of the tap.
     */
    override fun bind(model: FeedColumnVideoViewModel?, position: Int) {
        super.bind(model, position)
        bindUser(this.model.feedItem.user, this.model.showFollowBtn)
        bindCreateTime(this.model.column)
        bindTitle(this.model.column)
        bindCover(this.model.column)
        bindLike(this.model.feedItem)
        bindLikeUsers(this.model.column)
        bindCommentCount(this.model.feedItem)
        bindComments(this.model.column)
        ui.view.setOnClickListener {
            FeedNavigator.openFeedItem(this.model.feedItem)
        }
    }

    /**
     * When info is null nothing is touched here, so the avatar, name, their listeners and the
     * follow button keep whatever an earlier bind set. Name and avatar each get their own listener
     * object built from the same info.
     */
    private fun bindUser(info: VygUserInfo?, showFollowBtn: Boolean) {
        if (info != null) {
            ImageLoader.displayImage(
                ui.view.findViewById(R.id.avatarIv) as ImageView,
                info.avatar,
                R.drawable.vyg__user_avatar_default,
                R.drawable.vyg__user_avatar_default,
                null
            )
            val nameTv = ui.view.findViewById(R.id.nameTv) as TextView
            nameTv.text = info.nickName
            nameTv.setOnClickListener(AuthorClickListener(info))
            (ui.view.findViewById(R.id.avatarIv) as ImageView).setOnClickListener(AvatarClickListener(info))

            // Visibility is set in both branches, so a card bound again never keeps the previous
            // item's follow-button state. FollowHelper runs only when the button is shown.
            if (showFollowBtn) {
                (ui.view.findViewById(R.id.followTv) as TextView).visibility = View.VISIBLE
                FollowHelper.bindFollowButton(ui.view.findViewById(R.id.followTv) as TextView?, info)
            } else {
                (ui.view.findViewById(R.id.followTv) as TextView).visibility = View.GONE
            }
        }
    }

    private fun bindCreateTime(video: FeedColumnVideo) {
        val createTimeTv = ui.view.findViewById(R.id.createTimeTv) as TextView
        createTimeTv.text = DateUtils.formatRelativeTime(video.commentTime)
    }

    private fun bindTitle(video: FeedColumnVideo) {
        val titleTv = ui.view.findViewById(R.id.titleTv) as TextView
        titleTv.text = video.title
    }

    private fun bindCover(video: FeedColumnVideo) {
        val image = AsImage.ofBitmap(video.cover).setPlaceholder(R.color.vyg__image_default)
        image.into(ui.view.findViewById(R.id.videoIv) as ScaleImageView)
        // Only a positive duration shows the badge. Zero or a negative value hides it, so a card
        // bound again never shows an old duration.
        if (video.duration > 0) {
            val timeTv = ui.view.findViewById(R.id.timeTv) as TextView
            timeTv.visibility = View.VISIBLE
            timeTv.text = DateUtils.formatDuration(video.duration, false)
        } else {
            val timeTv = ui.view.findViewById(R.id.timeTv) as TextView
            timeTv.visibility = View.GONE
        }
    }

    /**
     * The icon, count and listener are set only at bind time. LikeClickListener keeps this
     * FeedItem and reads its liked flag when clicked, and nothing here redraws the icon or count
     * after the click.
     */
    private fun bindLike(item: FeedItem) {
        if (item.liked) {
            (ui.view.findViewById(R.id.likeIv) as ImageView).setImageResource(R.drawable.vyg__feed_icon_like_selected)
        } else {
            (ui.view.findViewById(R.id.likeIv) as ImageView).setImageResource(R.drawable.vyg__feed_icon_like)
        }
        val likeCntTv = ui.view.findViewById(R.id.likeCountTv) as TextView
        likeCntTv.text = "${item.likeCnt}"
        (ui.view.findViewById(R.id.likeLayout) as LinearLayout).setOnClickListener(LikeClickListener(item))
    }

    private fun bindCommentCount(item: FeedItem) {
        val commentCountTv = ui.view.findViewById(R.id.commentCountTv) as TextView
        commentCountTv.text = "${item.commentCnt}"
    }

    private fun bindLikeUsers(video: FeedColumnVideo) {
        // The section is hidden when there are no liked users. The count line uses video.likeCnt,
        // not the list size, so 10 likes with 3 loaded users reads "10 人喜欢" next to 3 avatars.
        if (CollectionUtils.isNotEmpty(video.likedUsers)) {
            val likesLayout = ui.view.findViewById(R.id.likesLayout) as LinearLayout
            likesLayout.visibility = View.VISIBLE
            val likesCountTv = ui.view.findViewById(R.id.likesCountTv) as TextView
            likesCountTv.text = "${video.likeCnt} 人喜欢"

            val usersLayout = ui.view.findViewById(R.id.likeListLayout) as LinearLayout
            val UI_SHOW_LIKE_USERS_COUNT = 4
            // At most four users are shown: with six loaded users, only the first four are used.
            val likeUserItems = if (video.likedUsers.size > UI_SHOW_LIKE_USERS_COUNT) video.likedUsers.subList(
                0,
                UI_SHOW_LIKE_USERS_COUNT
            ) else video.likedUsers
            val likeUserSize = likeUserItems.size

            // childCount is read once, before the loop. Missing slots are appended in index order,
            // so child i always backs slot i. Every existing child must carry a
            // LikeUserItemViewHolder tag, or the cast throws.
            val childCount = usersLayout.childCount

            // The loop always walks all four slots, so slots left over from a bind with more users
            // get hidden.
            for (index in 0 until UI_SHOW_LIKE_USERS_COUNT) {

                var currentViewHolder: LikeUserItemViewHolder? = null
                if (childCount > index) {
                    currentViewHolder =
                        (usersLayout.getChildAt(index).getTag(R.id.vyg__view_holder_id) as LikeUserItemViewHolder)
                }

                // Slots below likeUserSize are shown and filled in reverse order. With users
                // u0..u3, slot 0 shows u3 and slot 3 shows u0. With two users, slot 0 shows u1,
                // slot 1 shows u0, and slots 2 and 3 are hidden if they exist.
                if (likeUserSize > index) {
                    // 显示
                    if (currentViewHolder == null) {
                        // 不存在，则添加
                        val childView = LayoutInflater.from(context)
                            .inflate(R.layout.vyg__feed_item_moment_like_user_item, usersLayout, false)
                        val userAvatarIv = childView.findViewById(R.id.userAvatarIv) as ImageView
                        currentViewHolder = LikeUserItemViewHolder(childView, userAvatarIv)

                        // Every avatar after the first gets a -5dp left margin so that
                        // neighbouring avatars overlap.
                        if (index > 0) {
                            val layoutParams = childView.layoutParams as ViewGroup.MarginLayoutParams
                            layoutParams.setMargins(DisplayUtils.dpToPx(-5f), 0, 0, 0)
                        }

                        childView.setTag(R.id.vyg__view_holder_id, currentViewHolder)

                        usersLayout.addView(childView)
                    }

                    // Visibility is set again because a reused slot may have been hidden by an
                    // earlier bind with fewer users.
                    currentViewHolder.itemView.visibility = View.VISIBLE

                    // 绑定数据
                    val likeUser = likeUserItems[likeUserSize - index - 1]
                    ImageLoader.displayImage(
                        currentViewHolder.avatarIv,
                        likeUser.avatar,
                        R.drawable.vyg__user_avatar_default,
                        R.drawable.vyg__user_avatar_default,
                        null
                    )
                } else {
                    // 不显示
                    currentViewHolder?.itemView?.visibility = View.GONE
                }
            }
        } else {
            val likesLayout = ui.view.findViewById(R.id.likesLayout) as LinearLayout
            likesLayout.visibility = View.GONE
        }
    }

    private fun bindComments(video: FeedColumnVideo) {
        if (CollectionUtils.isNotEmpty(video.comments)) {
            val commentsLayout = ui.view.findViewById(R.id.commentsLayout) as LinearLayout
            commentsLayout.visibility = View.VISIBLE
            // The header appears only when the total is above two. For example, commentCnt 5 reads
            // "全部5条回复", while 2 or fewer hides it.
            if (video.commentCnt > 2) {
                val commentsCountTv = ui.view.findViewById(R.id.commentsCountTv) as TextView
                commentsCountTv.visibility = View.VISIBLE
                commentsCountTv.text = "全部${video.commentCnt}条回复"
            } else {
                val commentsCountTv = ui.view.findViewById(R.id.commentsCountTv) as TextView
                commentsCountTv.visibility = View.GONE
            }
            val commentListLayout = ui.view.findViewById(R.id.commentListLayout) as LinearLayout

            val UI_SHOW_COMMENTS_COUNT = 2
            // At most two comments are shown, in list order, unlike the reversed avatars.
            val commentItems =
                if (video.comments!!.size > UI_SHOW_COMMENTS_COUNT) video.comments!!.subList(
                    0,
                    UI_SHOW_COMMENTS_COUNT
                ) else video.comments!!
            val commentSize = commentItems.size

            // The same slot-reuse rule as the avatars applies here: children are appended in
            // order, and each must carry a CommentItemViewHolder tag.
            val childCount = commentListLayout.childCount

            for (index in 0 until UI_SHOW_COMMENTS_COUNT) {

                var currentViewHolder: CommentItemViewHolder? = null
                if (childCount > index) {
                    currentViewHolder =
                        (commentListLayout.getChildAt(index).getTag(R.id.vyg__view_holder_id) as CommentItemViewHolder)
                }

                if (commentSize > index) {

                    // 显示
                    if (currentViewHolder == null) {
                        // 不存在，则添加
                        val childView = LayoutInflater.from(context)
                            .inflate(R.layout.vyg__feed_item_moment_comment_item, commentListLayout, false)

                        val commentNameTv = childView.findViewById(R.id.commentNameTv) as TextView
                        val commentContentTv = childView.findViewById(R.id.commentContentTv) as TextView
                        currentViewHolder = CommentItemViewHolder(childView, commentNameTv, commentContentTv)

                        childView.setTag(R.id.vyg__view_holder_id, currentViewHolder)

                        commentListLayout.addView(childView)
                    }

                    currentViewHolder.itemView.visibility = View.VISIBLE

                    // 绑定数据
                    val comment = commentItems[index]
                    // Each shown comment needs a non-null author. The nickname is followed by a
                    // colon, so a nickname X is shown as "X:".
                    currentViewHolder.commentNameTv.text = "${comment.author!!.nickName}:"
                    currentViewHolder.commentContentTv.text = comment.content
                } else {
                    // 不显示
                    currentViewHolder?.itemView?.visibility = View.GONE
                }
            }
        } else {
            val commentsLayout = ui.view.findViewById(R.id.commentsLayout) as LinearLayout
            commentsLayout.visibility = View.GONE
        }
    }

    /**
     * Holds a reusable avatar slot and its image view. It is stored in the slot's view tag so
     * later binds skip findViewById.
     */
    class LikeUserItemViewHolder(val itemView: View, val avatarIv: ImageView)

    /**
     * Holds a reusable comment row with its name and content views, which are looked up once when
     * the row is inflated.
     */
    class CommentItemViewHolder(val itemView: View, val commentNameTv: TextView, val commentContentTv: TextView) {

    }
}
