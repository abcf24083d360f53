/*
 * Fills the header of a column video screen from a ColumnVideo: author row, title and description,
 * like state with a row of liker avatars, a horizontal strip of the playlist, the comment count
 * and related-content cards. bind stores the video and then runs each bind step, and the playlist
 * strip and its adapter read that stored video. A listener registered with ZanManager at
 * construction updates the stored video's liked flag, like count and liker list when a like event
 * for the same video id arrives, then redraws the avatar row. A ColumnVideoListPresenter built on
 * the given ViewGroup shows the full playlist on demand.
 */
package cn.callalin.android.voyager.lib.business.column.video.presenter

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.callalin.android.core.route.RouterFacade
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.image.loader.ImageLoader
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.column.list.ColumnListModel
import cn.callalin.android.voyager.lib.business.column.video.VideoDetailActivity
import cn.callalin.android.voyager.lib.business.column.video.model.ColumnVideo
import cn.callalin.android.voyager.lib.business.comment.ZanCallback
import cn.callalin.android.voyager.lib.business.comment.ZanManager
import cn.callalin.android.voyager.lib.business.feedlist.FeedType
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedSection
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.imageload.loadImage
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import cn.callalin.android.voyager.lib.util.DisplayUtils

class ColumnVideoHeaderPresenter(viewGroup: ViewGroup, private val headView: View) {
    private val context = headView.context
    private val videoListPresenter = ColumnVideoListPresenter(viewGroup)
    private var video: ColumnVideo? = null
    /**
     * Built with only the COLUMN_VIDEO content type, and drops events whose id differs from the
     * bound video.
     */
    private val commentListener = CommentListener(arrayOf(FeedType.Content.COLUMN_VIDEO))

    /**
     * Registration happens at construction, so each instance should be paired with a call to
     * unregister when the screen goes away.
     */
    init {
        ZanManager.addCallback(commentListener)
    }

    fun unregister() {
        ZanManager.removeCallback(commentListener)
    }

    fun destroy() {
        videoListPresenter.hide()
    }

    /**
     * The field must be set before the bind steps, because bindVideoMore dereferences it with !!
     * and VideoMoreAdapter compares against it.
     */
    fun bind(video: ColumnVideo) {
        this.video = video
        bindAuthor(video)
        bindTitleAndDesc(video)
        bindLikes(video.liked, video.likedUsers)
        bindVideoMore(video.playList)
        showCommentCount(video.commentCnt)
        bindLinkRoutes(video.relatedContents)

        // Only sends the like request; the header changes when CommentListener receives the event.
        // The captured video is the same object CommentListener mutates, so a second tap sends the
        // toggled liked value.
        headView.findViewById<LinearLayout>(R.id.likeLayout).setOnClickListener {
            ZanManager.zan(video.videoId, video.liked, FeedType.Content.COLUMN_VIDEO)
        }
    }

    private fun bindAuthor(video: ColumnVideo) {
        if (video.author != null) {
            headView.findViewById<LinearLayout>(R.id.authorLl).visibility = View.VISIBLE
            headView.findViewById<TextView>(R.id.authorNameIv).text = video.author.nickName
            ImageLoader.display(
                headView.findViewById(R.id.authorAvatarIv),
                video.author.avatar,
                R.drawable.vyg__user_avatar_default,
                R.drawable.vyg__user_avatar_default,
                null
            )
        } else {
            headView.findViewById<LinearLayout>(R.id.authorLl).visibility = View.GONE
        }
    }

    private fun bindTitleAndDesc(video: ColumnVideo) {
        if (StringUtils.isNotEmpty(video.title)) {
            headView.findViewById<TextView>(R.id.videoTitleTv).text = video.title
            headView.findViewById<TextView>(R.id.videoTitleTv).visibility = View.VISIBLE
        } else {
            headView.findViewById<TextView>(R.id.videoTitleTv).visibility = View.GONE
        }
        if (StringUtils.isNotEmpty(video.description)) {
            headView.findViewById<TextView>(R.id.videoDescTv).text = video.description
            headView.findViewById<TextView>(R.id.videoDescTv).visibility = View.VISIBLE
        } else {
            headView.findViewById<TextView>(R.id.videoDescTv).visibility = View.GONE
        }
    }

    private fun showCommentCount(count: Int) {
        headView.findViewById<TextView>(R.id.commentCountTv).text = "全部回复($count)"
    }

    /**
     * Takes a delta, which may be negative; before any bind the field is null and the label shows
     * 0.
     */
    fun addCommentCount(count: Int) {
        video?.addCommentCnt(count)
        showCommentCount(video?.commentCnt ?: 0)
    }

    /**
     * Called from bind and again from CommentListener, so the avatar row is cleared and rebuilt
     * each time rather than appended to.
     */
    private fun bindLikes(liked: Boolean, list: List<VygUserInfo>?) {
        if (liked) {
            headView.findViewById<ImageView>(R.id.likeIv).isSelected = true
            headView.findViewById<TextView>(R.id.likeTv).text = "已喜欢"
        } else {
            headView.findViewById<ImageView>(R.id.likeIv).isSelected = false
            headView.findViewById<TextView>(R.id.likeTv).text = "喜欢"
        }

        val likeListLayout = headView.findViewById<LinearLayout>(R.id.likeListLayout)
        likeListLayout.removeAllViews()

        if (CollectionUtils.isNotEmpty(list)) {
            // How many avatars fit into the row
            var size = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(150f)) / DisplayUtils.dpToPx(40f)
            var showMoreFlag = false
            val showList = if (list!!.size > size) {
                size--
                showMoreFlag = true
                list.subList(0, size)
            } else {
                list
            }

            // Each avatar is a new 28dp ImageView with a 12dp left margin.
            showList.forEach {
                val avatarView = ImageView(likeListLayout.context)
                val params = LinearLayout.LayoutParams(DisplayUtils.dpToPx(28f), DisplayUtils.dpToPx(28f))
                params.leftMargin = DisplayUtils.dpToPx(12f)
                avatarView.loadImage(it.avatar, R.drawable.vyg__user_avatar_default)
                likeListLayout.addView(avatarView, params)
            }

            if (showMoreFlag) {
                val moreView = ImageView(likeListLayout.context)
                val params = LinearLayout.LayoutParams(DisplayUtils.dpToPx(28f), DisplayUtils.dpToPx(28f))
                params.leftMargin = DisplayUtils.dpToPx(12f)
                moreView.setImageResource(R.drawable.vyg__icon_avatar_more)
                likeListLayout.addView(moreView, params)
            }
        }
    }

    /**
     * scrollX ends as the index of the last item whose videoId matches the bound video, or 0 if
     * none matches, so the strip opens on the playing entry.
     */
    private fun bindVideoMore(list: List<ColumnListModel>?) {
        if (CollectionUtils.isNotEmpty(list)) {
            var scrollX = 0
            list!!.forEachIndexed { index, model ->
                if (model.videoId == video!!.videoId) {
                    scrollX = index
                }
            }

            // The full list also goes to the pop-up list presenter, which the "more" text opens.
            videoListPresenter.bindData(video!!, list)
            headView.findViewById<LinearLayout>(R.id.videoMoreLayout).visibility = View.VISIBLE
            headView.findViewById<TextView>(R.id.videoMoreTv).setOnClickListener {
                videoListPresenter.show()
            }
            headView.findViewById<RecyclerView>(R.id.videoRecycler).let {
                it.visibility = View.VISIBLE
                // A new layout manager and adapter are set on every bind, replacing whatever the
                // previous bind installed.
                it.layoutManager = LinearLayoutManager(it.context, RecyclerView.HORIZONTAL, false)
                it.adapter = VideoMoreAdapter(list)
                it.scrollToPosition(scrollX)
            }
        } else {
            // With a null or empty playlist, both the heading row and the strip are hidden.
            headView.findViewById<LinearLayout>(R.id.videoMoreLayout).visibility = View.GONE
            headView.findViewById<RecyclerView>(R.id.videoRecycler).visibility = View.GONE
        }
    }

    private fun bindLinkRoutes(list: List<FeedSection>?) {
        if (CollectionUtils.isNotEmpty(list)) {
            val linkRouteRecycler = headView.findViewById<RecyclerView>(R.id.linkRouteRecycler)
            linkRouteRecycler.visibility = View.VISIBLE

            // Card width is the screen minus the content padding on both sides. With more than one
            // item it shrinks by 22dp so the next card shows at the edge: at density 3, a 1080px
            // screen with 48px padding gives 984, then 984 - 66 = 918px.
            val screenWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dimenToPx(R.dimen.vyg__content_padding_left_new) * 2
            val listWidth = if (list!!.size > 1) screenWidth - DisplayUtils.dpToPx(22f) else screenWidth
            val itemWidth = listWidth

            linkRouteRecycler.layoutManager = LinearLayoutManager(
                linkRouteRecycler.context,
                RecyclerView.HORIZONTAL, false
            )
            linkRouteRecycler.adapter = LinkRouteAdapter(list, itemWidth)
        } else {
            val linkRouteRecycler = headView.findViewById<RecyclerView>(R.id.linkRouteRecycler)
            linkRouteRecycler.visibility = View.GONE
        }
    }

    /**
     * Fixed-size cards for related content; each opens its section's navProtocol through
     * RouterFacade when tapped.
     */
    private inner class LinkRouteAdapter(private val sectionList: List<FeedSection>, private val itemWidth: Int) :
        RecyclerView.Adapter<LinkRouteViewHolder>() {

        override fun getItemCount(): Int {
            return sectionList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LinkRouteViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.vyg__column_video_link_route, parent, false)
            // Inflating with the parent supplies layout params in the usual case; the fallback
            // only covers their absence. Width and height are overwritten either way, so the
            // layout file's own size is ignored.
            val params = view.layoutParams ?: ViewGroup.LayoutParams(itemWidth, DisplayUtils.dpToPx(70f))
            params.height = DisplayUtils.dpToPx(70f)
            params.width = itemWidth
            view.layoutParams = params
            return LinkRouteViewHolder(view)
        }

        override fun onBindViewHolder(holder: LinkRouteViewHolder, position: Int) {
            val section = sectionList[position]

            // The placeholder shows until the cover loads or when it fails.
            AsImage.ofBitmap(section.cover).setPlaceholder(R.drawable.vyg__route_cover_default).into(holder.coverImage)

            // Each optional text is hidden when empty. Both branches set visibility because
            // recycled holders keep the state from their last binding.
            if (StringUtils.isNotEmpty(section.title)) {
                holder.titleView.visibility = View.VISIBLE
                holder.titleView.text = section.title
            } else {
                holder.titleView.visibility = View.GONE
            }
            if (StringUtils.isNotEmpty(section.description)) {
                holder.descView.visibility = View.VISIBLE
                holder.descView.text = section.description
            } else {
                holder.descView.visibility = View.GONE
            }
            if (StringUtils.isNotEmpty(section.tag)) {
                holder.tagView.visibility = View.VISIBLE
                holder.tagView.text = section.tag
            } else {
                holder.tagView.visibility = View.GONE
            }

            // The listener is reset on every bind, so a recycled holder opens the section now at
            // its position.
            holder.itemView.setOnClickListener {
                RouterFacade.openUrl(section.navProtocol)
            }
        }

    }

    private class LinkRouteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val coverImage = itemView.findViewById<ImageView>(R.id.coverIv)
        val titleView = itemView.findViewById<TextView>(R.id.titleTv)
        val descView = itemView.findViewById<TextView>(R.id.descTv)
        val tagView = itemView.findViewById<TextView>(R.id.tagTv)
    }

    /**
     * Inner class so isCurrentVideo can read the presenter's bound video.
     */
    private inner class VideoMoreAdapter(private val videoList: List<ColumnListModel>) :
        RecyclerView.Adapter<VideoMoreViewHolder>() {

        override fun getItemCount(): Int {
            return videoList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoMoreViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.vyg__video_detail_mote_item, parent, false)
            return VideoMoreViewHolder(view)
        }

        override fun onBindViewHolder(holder: VideoMoreViewHolder, position: Int) {
            val model = videoList[position]

            AsImage.ofBitmap(model.cover).setPlaceholder(R.drawable.vyg__shape_dee3ea_r8)
                .setRadius(DisplayUtils.dpToPx(8f)).into(holder.coverImage)

            if (StringUtils.isNotEmpty(model.title)) {
                holder.titleView.visibility = View.VISIBLE
                holder.titleView.text = model.title
            } else {
                holder.titleView.visibility = View.GONE
            }
            if (StringUtils.isNotEmpty(model.description)) {
                holder.descView.visibility = View.VISIBLE
                holder.descView.text = model.description
            } else {
                holder.descView.visibility = View.GONE
            }

            // Both branches set colours, because a recycled holder may have been highlighted for
            // the current video earlier.
            val isCurrentVideo = isCurrentVideo(model)
            if (isCurrentVideo) {
                holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.vyg__FF3140))
                holder.descView.setTextColor(Color.parseColor("#99FF3140"))
            } else {
                holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.vyg__font_363a3e))
                holder.descView.setTextColor(ContextCompat.getColor(context, R.color.vyg__A0A9B9))
            }

            holder.itemView.setOnClickListener {
                // Tapping the entry already playing does nothing; any other entry starts
                // VideoDetailActivity with its id.
                if (!isCurrentVideo) {
                    VideoDetailActivity.start(model.videoId)
                }
            }
        }

        private fun isCurrentVideo(model: ColumnListModel) = model.videoId == video?.videoId

    }

    class VideoMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val coverImage = itemView.findViewById<ImageView>(R.id.coverIv)
        val titleView = itemView.findViewById<TextView>(R.id.titleTv)
        val descView = itemView.findViewById<TextView>(R.id.descTv)
    }

    /**
     * Keeps the bound video's like data in step with like events and redraws the avatar row from
     * it.
     */
    private inner class CommentListener(contents: Array<FeedType.Content>) : ZanCallback(*contents) {
        override fun onZan(objId: Long, objType: FeedType.Content, liked: Boolean) {
            // Events before bind, or for another video id, are ignored.
            val tempVideo = video ?: return
            if (tempVideo.videoId != objId) {
                return
            }

            tempVideo.liked = liked

            // Removes the first entry belonging to the signed-in user and reports whether one was
            // found. This stops the user appearing twice and shows whether the count already
            // included them.
            fun removeCurrentLikedUser(): Boolean {
                if (CollectionUtils.isNotEmpty(tempVideo.likedUsers)) {
                    val iterator = tempVideo.likedUsers.iterator()
                    while (iterator.hasNext()) {
                        if (AccountHelper.isCurrentUser(iterator.next().uid)) {
                            iterator.remove()
                            return true
                        }
                    }
                }
                return false
            }

            // On unlike, the count drops only if the user was listed. On like, any existing entry
            // is removed first and the count rises only if none was found. For example, likers [A,
            // B] with user C liking become count +1 and [C, A, B]; a repeated like event
            // re-inserts C without changing the count.
            if (!liked) {
                if (removeCurrentLikedUser()) {
                    tempVideo.addLikeCnt(-1)
                }
            } else {
                if (!removeCurrentLikedUser()) {
                    tempVideo.addLikeCnt(1)
                }
                // If no user info is available, the count still changes but no avatar is added.
                AccountHelper.getUserInfo()?.let {
                    // likedUsers can be null on a video nobody has liked, so a list is created
                    // before inserting.
                    if (tempVideo.likedUsers == null) {
                        tempVideo.likedUsers = mutableListOf()
                    }
                    tempVideo.likedUsers.add(0, it)
                }
            }
            // Only the like row is redrawn; the other header parts are unaffected by like events.
            bindLikes(tempVideo.liked, tempVideo.likedUsers)
        }
    }
}
