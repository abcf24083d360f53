/*
 * Fills one moment's video overlay (author, follow button, topic, description, counts, address,
 * route, site POI, template) and reacts to the player's state. bind copies the Moment into the
 * views and routes share, like, comment, address and route taps to onClick, which tells them apart
 * by view identity. The PlayerUiCallback overrides drive a progress bar: buffering starts a
 * looping scale animation, playing stops it, and progress updates resize progressStateIv to a
 * share of the screen width. The animator is kept in a tag on progressAnimIv so a later call can
 * cancel it. show and hide toggle the whole content view, but show does nothing while the hosting
 * activity reports full screen.
 */
package cn.callalin.android.voyager.lib.business.moment.video.item.presenter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.callalin.android.core.utils.ActivityUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.image.loader.ImageLoader
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.comment.ZanManager
import cn.callalin.android.voyager.lib.business.comment.list.CommentListDialogFragment
import cn.callalin.android.voyager.lib.business.feedlist.FeedType
import cn.callalin.android.voyager.lib.business.moment.model.Moment
import cn.callalin.android.voyager.lib.business.moment.video.VideoDescriptionFragment
import cn.callalin.android.voyager.lib.business.place.detail.PlaceDetailActivity
import cn.callalin.android.voyager.lib.business.topic.detail.TopicDetailFragment
import cn.callalin.android.voyager.lib.business.ucenter.follow.FollowHelper
import cn.callalin.android.voyager.lib.business.video.template.TemplateLoader
import cn.callalin.android.voyager.lib.framework.event.FollowType
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.imageload.loadActivityImage
import cn.callalin.android.voyager.lib.framework.location.LocationUtils
import cn.callalin.android.voyager.lib.framework.media.video.play.ui.PlayerUiCallback
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.framework.route.PageNavigator
import cn.callalin.android.voyager.lib.framework.share.ShareHelper
import cn.callalin.android.voyager.lib.framework.widget.EllipsisTextView
import cn.callalin.android.voyager.lib.util.DisplayUtils

class VideoItemPresenter(
        private val contentView: View,
        private val moment: Moment)
    : PlayerUiCallback(), View.OnClickListener {

    fun bind() {
        val author = moment.author
        // With a null author the avatar and follow button are left as they were; only the name
        // line is still set.
        if (author != null) {
            ImageLoader.load(contentView.findViewById(R.id.avatarIv),
                    author.avatar,
                    R.drawable.vyg__user_avatar_default,
                    R.drawable.vyg__user_avatar_default,
                    null)
            contentView.findViewById<ImageView>(R.id.avatarIv).setOnClickListener {
                Navigator.openGuestProfile(author.uid, author.wxToken)
            }

            // The follow button shows only for authors who are not yet followed and are not the
            // signed-in user; INVISIBLE keeps its space so the layout does not shift.
            if (!author.followed && !AccountHelper.isCurrentUser(author.uid)) {
                contentView.findViewById<ImageView>(R.id.followIv).visibility = View.VISIBLE
                contentView.findViewById<ImageView>(R.id.followIv).setOnClickListener {
                    FollowHelper.performFollowAction(it, FollowType.FOLLOW, author)
                }
            } else {
                contentView.findViewById<ImageView>(R.id.followIv).visibility = View.INVISIBLE
            }
        }
        // A null author or nickname yields just "@".
        contentView.findViewById<TextView>(R.id.nameTv).text = "@${author?.nickName.orEmpty()}"

        // These three, plus addressTv and routeTitleTv below, share this presenter as their
        // listener; onClick picks the action by comparing the tapped view.
        contentView.findViewById<LinearLayout>(R.id.shareLayout).setOnClickListener(this)
        contentView.findViewById<LinearLayout>(R.id.likeLayout).setOnClickListener(this)
        contentView.findViewById<LinearLayout>(R.id.commentLayout).setOnClickListener(this)

        bindTopic(moment)
        bindCommentCount(moment)
        bindLikeCount(moment)

        val poi = moment.poi
        if (poi != null && StringUtils.isNotEmpty(poi.address)) {
            contentView.findViewById<TextView>(R.id.addressTv).visibility = View.VISIBLE
            contentView.findViewById<TextView>(R.id.addressTv).text = poi.address
            // The address is tappable only when the coordinates are valid, since onClick passes
            // this POI to openMapDisplay.
            if (LocationUtils.isValidCoordinate(poi.lng, poi.lat)) {
                contentView.findViewById<TextView>(R.id.addressTv).setOnClickListener(this)
            } else {
                contentView.findViewById<TextView>(R.id.addressTv).setOnClickListener(null)
            }
        } else {
            contentView.findViewById<TextView>(R.id.addressTv).visibility = View.GONE
        }
        val route = moment.route
        if (route != null) {
            contentView.findViewById<TextView>(R.id.routeTitleTv).visibility = View.VISIBLE
            contentView.findViewById<TextView>(R.id.routeTitleTv).text = route.title
            contentView.findViewById<TextView>(R.id.routeTitleTv).setOnClickListener(this)
        } else {
            contentView.findViewById<TextView>(R.id.routeTitleTv).visibility = View.GONE
        }
        bindSitePoi(moment)
        bindTemplate(moment.videoTemplateId)
    }

    /**
     * Besides the topic line, this also binds the description, whose tap opens the full text only
     * when the EllipsisTextView reports that the text was cut.
     */
    private fun bindTopic(moment: Moment) {
        val topic = moment.topic
        if (topic != null) {
            contentView.findViewById<TextView>(R.id.topicTv).visibility = View.VISIBLE
            // A topic titled Travel is shown as #Travel#.
            contentView.findViewById<TextView>(R.id.topicTv).text = "#${topic.title}#"
            contentView.findViewById<TextView>(R.id.topicTv).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    TopicDetailFragment.start(topic.topicId)
                }
            })
        } else {
            contentView.findViewById<TextView>(R.id.topicTv).visibility = View.GONE
            contentView.findViewById<TextView>(R.id.topicTv).setOnClickListener(null)
        }
        if (StringUtils.isNotEmpty(moment.description)) {
            contentView.findViewById<EllipsisTextView>(R.id.descTv).visibility = View.VISIBLE
            contentView.findViewById<EllipsisTextView>(R.id.descTv).text = moment.description
            contentView.findViewById<EllipsisTextView>(R.id.descTv).setEllipsesListeners(object : EllipsisTextView.OnEllipsesListener {
                override fun onEllipsized(ellipsized: Boolean) {
                    // The listener is set or cleared on each report, so the description is
                    // tappable only while its text is actually ellipsized.
                    if (ellipsized) {
                        contentView.findViewById<EllipsisTextView>(R.id.descTv).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                VideoDescriptionFragment.newInstance(moment.description)
                                        .show((ActivityUtils.getActivity(contentView) as FragmentActivity).supportFragmentManager,
                                                "video-desc")
                            }
                        })
                    } else {
                        contentView.findViewById<EllipsisTextView>(R.id.descTv).setOnClickListener(null)
                    }
                }
            })
        } else {
            contentView.findViewById<EllipsisTextView>(R.id.descTv).visibility = View.GONE
            // Clearing the ellipsis listener keeps a callback set for an earlier moment from
            // attaching a tap here.
            contentView.findViewById<EllipsisTextView>(R.id.descTv).setEllipsesListeners(null)
        }
    }

    private fun bindCommentCount(moment: Moment) {
        contentView.findViewById<TextView>(R.id.commentCountTv).text = moment.commentCnt.toString()
    }

    /**
     * The like icon follows moment.liked; counts are shown as plain numbers, with no formatting of
     * large values.
     */
    private fun bindLikeCount(moment: Moment) {
        contentView.findViewById<TextView>(R.id.likeCountTv).text = moment.likeCnt.toString()
        contentView.findViewById<ImageView>(R.id.likeIv).setImageResource(
                if (moment.liked) R.drawable.vyg__moment_video_icon_like_selected
                else R.drawable.vyg__moment_video_icon_like)
    }

    /**
     * Only a positive template id shows the template entry; zero or a negative id hides it and
     * clears its image and listener.
     */
    private fun bindTemplate(templateId: Long) {
        val layout = contentView.findViewById<LinearLayout>(R.id.templateLayout)
        if (templateId > 0) {
            layout.visibility = View.VISIBLE
            val activity = getActivity()
            activity.loadActivityImage(layout.findViewById(R.id.templateIv),
                    R.drawable.vyg__moment_video_icon_template, 3)
            layout.setOnClickListener {
                TemplateLoader.loadTemplate(ActivityUtils.getActivity(contentView), templateId)
            }
        } else {
            layout.visibility = View.GONE
            layout.findViewById<ImageView>(R.id.templateIv).setImageDrawable(null)
            layout.setOnClickListener(null)
        }
    }

    private fun bindSitePoi(moment: Moment) {
        val sitePoi = moment.sitePoi
        // Needs both a site POI and a non-empty title; otherwise the label is hidden.
        if (sitePoi != null && StringUtils.isNotEmpty(sitePoi.title)) {
            var title = sitePoi.title!!
            // long titles are cut to 8 characters
            if (title.length > 8) {
                // For example, a 10-character title keeps its first 8 characters and gets "..."
                // appended, 11 characters in all.
                title = title.substring(0, 8) + "..."
            }
            contentView.findViewById<TextView>(R.id.sitePoiTv).visibility = View.VISIBLE
            contentView.findViewById<TextView>(R.id.sitePoiTv).text = title
            contentView.findViewById<TextView>(R.id.sitePoiTv).setOnClickListener {
                PlaceDetailActivity.start(moment.sitePoi.siteId)
            }
        } else {
            contentView.findViewById<TextView>(R.id.sitePoiTv).visibility = View.GONE
        }
    }

    /**
     * Only views given this listener in bind reach here; any other view falls through with no
     * action.
     */
    override fun onClick(v: View?) {
        if (v == contentView.findViewById<TextView>(R.id.addressTv)) {
            PageNavigator.openMapDisplay(moment.poi)
        } else if (v == contentView.findViewById<TextView>(R.id.routeTitleTv)) {
            Navigator.openRouteDetail(moment.route.rid, moment.route.localId)
        } else if (v == contentView.findViewById<LinearLayout>(R.id.shareLayout)) {
            ShareHelper.shareMoment(moment)
        } else if (v == contentView.findViewById<LinearLayout>(R.id.likeLayout)) {
            // Passes the current liked state along with the moment id; the count and icon here do
            // not change until bindLikeCount runs again.
            ZanManager.zan(moment.momentId, moment.liked, FeedType.Content.MOMENT)
        } else if (v == contentView.findViewById<LinearLayout>(R.id.commentLayout)) {
            CommentListDialogFragment.newInstance(moment.momentId, FeedType.Content.MOMENT.type, moment.commentCnt)
                    .show((ActivityUtils.getActivity(contentView) as FragmentActivity).supportFragmentManager, "comment_list")
        }
    }

    override fun onBuffering() {
        startProgressAnimation()
    }

    override fun onPlaying() {
        stopProgressAnimation()
    }

    /**
     * Any state change reveals the overlay and fills the progress bar: 100 of 100 meets position
     * >= duration - 1, which gives the full screen width.
     */
    override fun onPlayerStateChanged(playWhenReady: Int) {
        show()
        setProgress(100, 100)
    }

    override fun onProgressUpdate(position: Long, duration: Long, bufferedPosition: Long) {
        setProgress(position, duration)
    }

    /**
     * Only codes 0 and 8 are handled: 0 hides the overlay and 8 shows it; other codes change
     * nothing.
     */
    override fun onErrorCode(errorCode: Int) {
        when (errorCode) {
            0 -> {
                hide()
            }
            8 -> {
                show()
            }
        }
    }

    fun show() {
        // In full screen the overlay keeps its current visibility, even if it is hidden.
        if (!isFullScreen()) {
            contentView.visibility = View.VISIBLE
        }
    }

    private fun hide() {
        contentView.visibility = View.GONE
    }

    /**
     * Width is screenWidth * position / duration in Long math; for example, 1080 px at 30000 of
     * 60000 ms gives 540. Positions within 1 of the end take the full width, and so does any
     * position of at least -1 when duration is 0, which keeps the division from running with a
     * zero duration.
     */
    private fun setProgress(position: Long, duration: Long) {
        val imageView = contentView.findViewById<ImageView>(R.id.progressStateIv)
        val layoutParams = imageView.layoutParams

        layoutParams.width = if (position >= duration - 1) {
            DisplayUtils.getScreenWidth()
        } else {
            (DisplayUtils.getScreenWidth() * position / duration).toInt()
        }

        imageView.layoutParams = layoutParams
    }

    /**
     * Stops any running animation first, so this method never leaves two animators running on
     * progressAnimIv.
     */
    private fun startProgressAnimation() {
        stopProgressAnimation()
        val view1 = contentView.findViewById<ImageView>(R.id.progressStateIv)
        val view = contentView.findViewById<ImageView>(R.id.progressAnimIv)
        val anim = ObjectAnimator.ofFloat(view, "scaleX", 0.0f, 1.0f)
        // Each cycle lasts 500 ms, set through the AnimatorSet, and repeats up to 1000 times,
        // which comes to about 500 s in total unless it is cancelled first.
        anim.repeatCount = 1000
        val animatorSet = AnimatorSet()
        animatorSet.play(anim)
        animatorSet.duration = 500
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                view1.visibility = View.GONE
                view.visibility = View.VISIBLE
            }

            // Animator.cancel also triggers onAnimationEnd, so stopProgressAnimation swaps the
            // static progress bar back in as well.
            override fun onAnimationEnd(animation: Animator) {
                view.visibility = View.GONE
                view1.visibility = View.VISIBLE
            }
        })
        animatorSet.start()
        // Stored under the view-holder tag id so that stopProgressAnimation can find and cancel it
        // later.
        view.setTag(R.id.vyg__view_holder_id, animatorSet)
    }

    /**
     * With no stored AnimatorSet the cast yields null, and only the visibility changes.
     */
    fun stopProgressAnimation() {
        contentView.findViewById<ImageView>(R.id.progressAnimIv).visibility = View.GONE
        (contentView.findViewById<ImageView>(R.id.progressAnimIv).getTag(R.id.vyg__view_holder_id) as? AnimatorSet)?.cancel()
    }

    fun recycle() {
    }

    /**
     * False when the view has no activity or the activity does not implement OnFullScreenListener.
     */
    private fun isFullScreen(): Boolean {
        val activity = getActivity()
        return if (activity is VideoItemPresenter2.OnFullScreenListener) {
            activity.isFullScreen()
        } else false
    }

    private fun getActivity(): Activity? {
        return ActivityUtils.getActivity(contentView)
    }
}
