package cn.callalin.android.voyager.lib.business.feedlist.item.presenter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.image.loader.ImageLoader
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.comment.ZanManager
import cn.callalin.android.voyager.lib.business.feedlist.FeedType
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.MomentItem
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedMomentViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem
import cn.callalin.android.voyager.lib.business.moment.detail.BindExtraView
import cn.callalin.android.voyager.lib.business.moment.detail.BindPlaceView
import cn.callalin.android.voyager.lib.business.moment.detail.MomentDetailActivity
import cn.callalin.android.voyager.lib.business.moment.model.Moment
import cn.callalin.android.voyager.lib.business.place.detail.PlaceDetailActivity
import cn.callalin.android.voyager.lib.business.place.list.PlaceCardBinder
import cn.callalin.android.voyager.lib.business.topic.detail.TopicDetailFragment
import cn.callalin.android.voyager.lib.business.ucenter.follow.FollowHelper
import cn.callalin.android.voyager.lib.framework.location.LocationUtils
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.framework.route.PageNavigator
import cn.callalin.android.voyager.lib.framework.share.ShareHelper
import cn.callalin.android.voyager.lib.util.DateUtils
import cn.callalin.android.voyager.lib.util.DisplayUtils

/**
 * Binds the shared parts of a moment feed card. Subclasses render the moment body itself through
 * bindMoment and may replace the item click.
 */
abstract class FeedMomentPresenter3(ui: MomentItem) : BaseFeedItemPresenter<MomentItem, FeedMomentViewModel>(ui) {

    override fun bind(viewModel: FeedMomentViewModel, position: Int) {
        // The base presenter binds first. The click handler is set last and is overridable, so
        // subclasses can change what tapping the card does.
        super.bind(viewModel, position)
        bindUserInfo(viewModel.moment.author, viewModel.showFollowBtn)
        bindCreateTime(viewModel.moment)
        bindTopicAndTitle(viewModel.moment)
        bindMoment(viewModel.moment)
        bindAddress(viewModel.moment)
        bindLikeState(viewModel.feedItem)
        bindCommentCount(viewModel.feedItem)
        bindShare(viewModel.moment)
        bindExtraView(viewModel.moment)
        bindPlace(viewModel.moment)
        bindLikedUsers(viewModel.moment)
        bindComments(viewModel.moment)
        bindItemClick(viewModel.moment)
    }

    /**
     * 内容区域点击事件处理
     *
     * @param moment 干货结构体
     */
    open fun bindItemClick(moment: Moment) {
        ui.view.setOnClickListener { MomentDetailActivity.start(moment.momentId) }
    }

    /**
     * 显示用户信息（昵称和头像）
     */
    private fun bindUserInfo(user: VygUserInfo?, showFollowBtn: Boolean) {
        ui.view.apply {
            val avatarIv = findViewById(R.id.avatarIv) as ImageView
            val nameTv = findViewById(R.id.nameTv) as TextView
            val followTv = findViewById(R.id.followTv) as TextView
            // A recycled row with no user drops the previous user's avatar, name, follow button
            // and profile listeners.
            if (user == null) {
                clearUser()
                return
            }
            ImageLoader.displayImage(avatarIv, user.avatar, R.drawable.vyg__user_avatar_default, R.drawable.vyg__user_avatar_default, null)
            nameTv.text = user.nickName
            // 昵称和头像的点击事件
            nameTv.setOnClickListener { Navigator.openGuestProfile(user.uid, user.wxToken) }
            avatarIv.setOnClickListener { Navigator.openGuestProfile(user.uid, user.wxToken) }

            // The follow button is shown only when the view model asks for it. Otherwise it is
            // GONE, so it takes no space.
            if (showFollowBtn) {
                followTv.visibility = View.VISIBLE
                FollowHelper.bindFollowButton(followTv, user)
            } else {
                followTv.visibility = View.GONE
            }
        }
    }

    /**
     * 显示发布时间
     */
    private fun bindCreateTime(moment: Moment) {
        ui.view.apply {
            (findViewById(R.id.createTimeTv) as TextView).text = DateUtils.formatRelativeTime(moment.commentTime)
        }
    }

    /**
     * 显示话题和标题
     *
     * @param moment 干货的内在结构
     */
    private fun bindTopicAndTitle(moment: Moment) {
        val topic = moment.topic
        if (topic != null) {
            ui.view.apply {
                val topicTv = findViewById(R.id.topicTv) as TextView
                topicTv.visibility = View.VISIBLE
                // The topic title is wrapped in '#', so a topic titled "Hiking" shows "#Hiking#".
                topicTv.text = "#" + topic.title + "#"
                topicTv.setOnClickListener { TopicDetailFragment.start(topic.topicId) }
            }
        } else {
            ui.view.apply {
                val topicTv = findViewById(R.id.topicTv) as TextView
                topicTv.visibility = View.GONE
                // The topic view is cleared here so a re-bound row without a topic cannot open the
                // previous topic.
                topicTv.setOnClickListener(null)
            }
        }

        // TextUtils.isEmpty is true for both null and "", and either hides the title.
        if (TextUtils.isEmpty(moment.description)) {
            (ui.view.findViewById(R.id.titleTv) as TextView).visibility = View.GONE
        } else {
            ui.view.apply {
                val titleTv = findViewById(R.id.titleTv) as TextView
                titleTv.visibility = View.VISIBLE
                titleTv.text = moment.description
            }
        }
    }


    /**
     * 地址显示
     */
    private fun bindAddress(moment: Moment) {
        // A site POI with a title takes precedence over a plain POI address. The decoration icon
        // is shown only when neither is present.
        if (moment.sitePoi != null
                && StringUtils.isNotEmpty(moment.sitePoi.getTitle())) {
            ui.view.apply {
                val addressDecorationIv = findViewById(R.id.addressDecorationIv) as ImageView
                val addressTv = findViewById(R.id.addressTv) as TextView
                val sitePoiTv = findViewById(R.id.sitePoiTv) as TextView
                addressDecorationIv.visibility = View.GONE
                addressTv.visibility = View.GONE
                // Item views are re-bound, so the listeners of the hidden views are cleared. This
                // stops a click on a row from opening the previous moment's place.
                addressTv.setOnClickListener(null)
                sitePoiTv.visibility = View.VISIBLE
                sitePoiTv.text = moment.sitePoi.getTitle()
                sitePoiTv.setOnClickListener { PlaceDetailActivity.start(moment.sitePoi.getSiteId()) }
            }
        } else if (moment.poi != null
                && StringUtils.isNotEmpty(moment.poi.address)) {
            ui.view.apply {
                val addressDecorationIv = findViewById(R.id.addressDecorationIv) as ImageView
                val addressTv = findViewById(R.id.addressTv) as TextView
                val sitePoiTv = findViewById(R.id.sitePoiTv) as TextView
                addressDecorationIv.visibility = View.GONE
                sitePoiTv.visibility = View.GONE
                sitePoiTv.setOnClickListener(null)
                addressTv.visibility = View.VISIBLE
                addressTv.text = moment.poi.address
                // The address opens the map only when lng/lat pass
                // LocationUtils.isValidCoordinate.
                if (LocationUtils.isValidCoordinate(moment.poi.lng, moment.poi.lat)) {
                    addressTv.setOnClickListener { PageNavigator.openMapDisplay(moment.poi) }
                } else {
                    addressTv.setOnClickListener(null)
                }
            }
        } else {
            ui.view.apply {
                val addressDecorationIv = findViewById(R.id.addressDecorationIv) as ImageView
                val addressTv = findViewById(R.id.addressTv) as TextView
                val sitePoiTv = findViewById(R.id.sitePoiTv) as TextView
                addressDecorationIv.visibility = View.VISIBLE
                addressTv.visibility = View.GONE
                addressTv.setOnClickListener(null)
                sitePoiTv.visibility = View.GONE
                sitePoiTv.setOnClickListener(null)
            }
        }
    }


    /**
     * 显示喜欢状态
     *
     * @param feedItem 信息流信息
     */
    private fun bindLikeState(feedItem: FeedItem) {
        // The like click below passes feedItem.liked as it was when this row was bound, together
        // with the content id and the MOMENT content type.
        if (feedItem.liked) {
            (ui.view.findViewById(R.id.likeIv) as ImageView).setImageResource(R.drawable.vyg__feed_icon_like_selected)
        } else {
            (ui.view.findViewById(R.id.likeIv) as ImageView).setImageResource(R.drawable.vyg__feed_icon_like)
        }
        (ui.view.findViewById(R.id.likeCountTv) as TextView).text = feedItem.likeCnt.toString()

        (ui.view.findViewById(R.id.likeLayout) as LinearLayout).setOnClickListener { _ ->
            ZanManager.zan(feedItem.contentId, feedItem.liked, FeedType.Content.MOMENT)
        }
    }

    /**
     * 显示评论数目
     *
     * @param feedItem 信息流信息
     */
    private fun bindCommentCount(feedItem: FeedItem) {
        (ui.view.findViewById(R.id.commentCountTv) as TextView).text = feedItem.commentCnt.toString()
    }

    /**
     * 分享点击事件
     *
     * @param moment 干货呢数据
     */
    private fun bindShare(moment: Moment) {
        (ui.view.findViewById(R.id.shareLayout) as LinearLayout).setOnClickListener {
            ShareHelper.shareMoment(moment)
        }
    }

    /**
     * 根据每条干货数据不一样，这个地方分别处理
     */
    abstract fun bindMoment(moment: Moment)


    /**
     * 底部信息流的附加信息
     */
    private fun bindExtraView(moment: Moment) {
        (ui.view.findViewById(R.id.bindExtraView) as BindExtraView).bindMoment(moment)
    }

    /**
     * 显示站点
     */
    private fun bindPlace(moment: Moment) {
        PlaceCardBinder.bindPlace(moment.site, ui.view.findViewById(R.id.bindPlaceView) as BindPlaceView)
    }


    /**
     * 显示喜欢用户列表
     *
     * @param moment 干货实体
     */
    private fun bindLikedUsers(moment: Moment) {
        if (CollectionUtils.isNotEmpty(moment.likedUsers)) {
            (ui.view.findViewById(R.id.likesLayout) as LinearLayout).visibility = View.VISIBLE
            (ui.view.findViewById(R.id.likesCountTv) as TextView).text = moment.likeCnt.toString() + " 人喜欢"

            val max = 4
            val parent = ui.view.findViewById(R.id.likeListLayout) as LinearLayout
            // At most 4 avatars are shown. subList returns a view of the first 4 elements, not a
            // copy.
            val likedUsers = if (moment.likedUsers.size > max) {
                moment.likedUsers.subList(0, max)
            } else {
                moment.likedUsers
            }
            val count = likedUsers.size
            val viewCount = parent.childCount

            // This walks all max slots, not just count, so extra holders left by an earlier,
            // longer list are hidden. For example, 2 likers after 4 hides slots 2 and 3.
            for (i in 0..max - 1) {

                var holder: LikeUserItemViewHolder? = null

                if (viewCount > i) {
                    // Children of this layout are only ever added by the branch below, always in
                    // order and always tagged with a holder. That makes child i the cached holder
                    // for slot i, and the cast relies on this.
                    holder = parent.getChildAt(i).getTag(R.id.vyg__view_holder_id) as FeedMomentPresenter3.LikeUserItemViewHolder
                }

                if (count > i) {
                    if (holder == null) {
                        // The view is inflated with attachToRoot false, so it gets parent-derived
                        // layout params for the margin change. It is then added exactly once by
                        // addView.
                        val itemView = LayoutInflater.from(context).inflate(R.layout.vyg__feed_item_moment_like_user_item, parent, false)
                        val avatarIv = itemView.findViewById(R.id.userAvatarIv) as ImageView
                        holder = LikeUserItemViewHolder(itemView, avatarIv)
                        if (i > 0) {
                            val lp = itemView.layoutParams as ViewGroup.MarginLayoutParams
                            // Every slot after the first gets a -5dp left margin, so the avatars
                            // overlap the one before them.
                            lp.setMargins(DisplayUtils.dpToPx(-5f), 0, 0, 0)
                        }
                        itemView.setTag(R.id.vyg__view_holder_id, holder)
                        parent.addView(itemView)
                    }
                    holder.itemView.visibility = View.VISIBLE
                    // Slots are filled in reverse, so slot 0 shows the last shown liker. With
                    // three likers A, B, C, the slots show C, B, A, and slot 3 stays hidden.
                    ImageLoader.displayImage(holder.avatarIv, likedUsers[count - i - 1].avatar,
                            R.drawable.vyg__user_avatar_default, R.drawable.vyg__user_avatar_default, null)
                } else if (holder != null) {
                    holder.itemView.visibility = View.GONE
                }
            }
        } else {
            (ui.view.findViewById(R.id.likesLayout) as LinearLayout).visibility = View.GONE
        }
    }

    /**
     * 显示评论数据
     *
     * @param moment 干货实体
     */
    private fun bindComments(moment: Moment) {
        if (CollectionUtils.isNotEmpty(moment.comments)) {
            (ui.view.findViewById(R.id.commentsLayout) as LinearLayout).visibility = View.VISIBLE
            // Only 2 comments are rendered, so the "all N replies" label appears only when the
            // total is over that limit.
            if (moment.commentCnt > 2) {
                (ui.view.findViewById(R.id.commentsCountTv) as TextView).visibility = View.VISIBLE
                (ui.view.findViewById(R.id.commentsCountTv) as TextView).text = "全部" + moment.commentCnt + "条回复"
            } else {
                (ui.view.findViewById(R.id.commentsCountTv) as TextView).visibility = View.GONE
            }

            val max = 2
            val parent = ui.view.findViewById(R.id.commentListLayout) as LinearLayout
            val comments = if (moment.comments.size > max) {
                moment.comments.subList(0, max)
            } else {
                moment.comments
            }
            val count = comments.size
            val viewCount = parent.childCount

            // As with liked users, every slot up to max is visited so surplus comment rows are
            // hidden.
            for (i in 0..max - 1) {

                var holder: FeedMomentPresenter3.CommentItemViewHolder? = null

                if (viewCount > i) {
                    holder = parent.getChildAt(i).getTag(R.id.vyg__view_holder_id) as FeedMomentPresenter3.CommentItemViewHolder
                }

                if (count > i) {
                    if (holder == null) {
                        val itemView = LayoutInflater.from(context).inflate(R.layout.vyg__feed_item_moment_comment_item, parent, false)
                        val nameTv = itemView.findViewById(R.id.commentNameTv) as TextView
                        val commentTv = itemView.findViewById(R.id.commentContentTv) as TextView
                        holder = CommentItemViewHolder(itemView, nameTv, commentTv)
                        itemView.setTag(R.id.vyg__view_holder_id, holder)
                        parent.addView(itemView)
                    }
                    holder.itemView.visibility = View.VISIBLE
                    val comment = comments[i]
                    // Each displayed comment must have an author, because `!!` throws on a null
                    // one.
                    holder.commentNameTv.text = comment.author!!.nickName + ":"
                    holder.commentContentTv.text = comment.content
                } else if (holder != null) {
                    holder.itemView.visibility = View.GONE
                }
            }
        } else {
            (ui.view.findViewById(R.id.commentsLayout) as LinearLayout).visibility = View.GONE
        }
    }

    /**
     * Stored as a view tag under vyg__view_holder_id on each liked-user avatar, so later binds
     * reuse the view instead of inflating again.
     */
    internal class LikeUserItemViewHolder constructor(val itemView: View, val avatarIv: ImageView)

    /**
     * Stored as a view tag on each comment row, so later binds reuse the row and its two
     * TextViews.
     */
    internal class CommentItemViewHolder constructor(val itemView: View, val commentNameTv: TextView, val commentContentTv: TextView)

}
