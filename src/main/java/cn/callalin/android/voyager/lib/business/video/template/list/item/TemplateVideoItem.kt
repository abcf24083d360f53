/*
 * Presents one video template row in a list: bind fills the author, texts, avatar and cover, sizes
 * the video card from the screen width and the clip's shape, and wires the use button and play
 * controls. Tapping the play icon only asks ListPlayerManager to play videoUrl; the real start or
 * stop happens in onVideoMessage, which is reached through a local broadcast receiver that is
 * registered while the view is attached and filtered by the activity's hash. The videoUrl set in
 * bind decides which messages belong to this row. Detaching unregisters the receiver and releases
 * the player.
 */
package cn.callalin.android.voyager.lib.business.video.template.list.item

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v7.widget.CardView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.account.data.AuthUser
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.image.loader.ImageLoader
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.moment.video.helper.ListPlayerManager
import cn.callalin.android.voyager.lib.business.moment.video.helper.ListPlayerManager.VideoMessage
import cn.callalin.android.voyager.lib.business.video.base.ClipUtils
import cn.callalin.android.voyager.lib.business.video.template.list.TemplateData
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.login.AuthUserListenerAdapter
import cn.callalin.android.voyager.lib.framework.media.video.play.core.PlayerConfig
import cn.callalin.android.voyager.lib.framework.media.video.play.core.PlayerConfig.PlayerItem
import cn.callalin.android.voyager.lib.framework.media.video.play.ui.PlayerUiCallback
import cn.callalin.android.voyager.lib.framework.media.video.play.ui.VideoPlayManager
import cn.callalin.android.voyager.lib.framework.media.video.play.ui.VideoPlayView
import cn.callalin.android.voyager.lib.framework.route.PageNavigator
import cn.callalin.android.voyager.lib.framework.stat.EventTracker
import cn.callalin.android.voyager.lib.util.DateUtils
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.PrefsUtils
import cn.callalin.android.voyager.lib.util.ToastUtils
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout

class TemplateVideoItem(
        ui: TemplateDataViewHolder
) : BaseItemPresenter<TemplateDataViewHolder, TemplateDataViewModel>(ui), View.OnClickListener {

    /**
     * Set on every bind; it is both the url requested on play and the key that onVideoMessage
     * compares incoming messages against.
     */
    private var videoUrl: String? = null
    private var videoPlayer: VideoPlayManager
    /**
     * One manager per presenter, tied to the host activity in init.
     */
    private val playerManager: ListPlayerManager = ListPlayerManager()
    /**
     * Kept as a single instance so that removeCallbacks in the icon helpers can cancel a pending
     * hide posted by showPauseIcon.
     */
    private val hidePlayIconTask: Runnable

    init {
        // Built once per holder, so recycled rows reuse this player; the progress listener writes
        // the remaining time into timeTv.
        videoPlayer = VideoPlayManager(ui.itemView.findViewById<VideoPlayView>(R.id.videoView), PlayProgressListener(ui))
        playerManager.setActivity(activity)
        hidePlayIconTask = Runnable { this@TemplateVideoItem.hidePlayIcon() }
    }

    override fun bind(viewModel: TemplateDataViewModel, position: Int) {
        super.bind(viewModel, position)
        videoUrl = viewModel.data.videoUrl
        val data = model.data
        view.itemView.findViewById<TextView>(R.id.userNameTv).text = data.author?.nickName
        view.itemView.findViewById<TextView>(R.id.requirementTv).text = data.requirement
        view.itemView.findViewById<TextView>(R.id.descriptionTv).text = data.description
        view.itemView.findViewById<TextView>(R.id.timeTv).text = DateUtils.formatDuration(data.duration, false)
        ImageLoader.display(view.itemView.findViewById(R.id.userAvatarIv),
                data.author?.avatar,
                R.drawable.vyg__user_avatar_default,
                R.drawable.vyg__user_avatar_default,
                null
        )
        AsImage.ofBitmap(data.cover).into(view.itemView.findViewById(R.id.coverIv))

        // Worked example: on a 1080 px wide screen where 20 dp is 60 px, maxWidth = 1080 - 120 =
        // 960; a 1920x1080 clip gives ratio 1.777 and a height of 540, while a portrait or square
        // clip keeps ratio 1 and gets a 960x960 card.
        val maxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(20f) * 2
        var ratio = 1f
        // If height is 0 while width is positive, the ratio becomes infinite and the card height
        // ends up 0.
        if (data.width > data.height) {
            ratio = data.width * 1f / data.height
        }
        val maxHeight = (maxWidth / ratio).toInt()
        view.itemView.findViewById<CardView>(R.id.videoRootFl).layoutParams.width = maxWidth
        view.itemView.findViewById<CardView>(R.id.videoRootFl).layoutParams.height = maxHeight

        view.itemView.findViewById<View>(R.id.userTv).setOnClickListener(UseTemplateClickListener(data, position))
        // The guide appears only on the first row and only while the preference is unset or true;
        // after 3000 ms it hides itself and stores false, so later binds skip it.
        if (position == 0 && PrefsUtils.getBoolean("key_template_select", true)) {
            view.itemView.findViewById<View>(R.id.guideIv).setVisibility(View.VISIBLE)
            view.itemView.findViewById<View>(R.id.guideIv)?.postDelayed({
                view.itemView.findViewById<View>(R.id.guideIv)?.setVisibility(View.GONE)
                PrefsUtils.putBoolean("key_template_select", false)
            }, 3000)
        } else {
            view.itemView.findViewById<View>(R.id.guideIv).setVisibility(View.GONE)
        }

        view.itemView.findViewById<View>(R.id.videoRootFl).setOnClickListener(this)
        view.itemView.findViewById<View>(R.id.playIv).setOnClickListener(this)
        view.itemView.setBackgroundResource(android.R.color.transparent)
        view.itemView.findViewById<VideoPlayView>(R.id.videoView).hideShade()

        // Runs before the player is configured so that a recycled row starts on its cover with an
        // unselected play icon and no stale hide task.
        resetToCover()
        setupPlayerConfig()
    }

    override fun onClick(v: View) {
        // Tapping the card during playback brings up the pause icon for three seconds; when the
        // video is not playing, the tap does nothing.
        if (v == view.itemView.findViewById<View>(R.id.videoRootFl)) {
            if (videoPlayer.isPlaying()) {
                showPauseIcon()
            }
        } else if (v == view.itemView.findViewById<View>(R.id.playIv)) {
            // The selected state marks the pause icon, so a tap on it pauses; otherwise playback
            // is only requested here and starts once an ACTION_START message for this url reaches
            // onVideoMessage.
            if (v.isSelected) {
                pausePlayback()
            } else {
                playerManager.setVideoUrl(videoUrl)
                playerManager.play(videoUrl, -1, true)
            }
        }
    }

    private fun showVideoView() {
        view.itemView.findViewById<View>(R.id.playIv).visibility = View.GONE
        view.itemView.findViewById<View>(R.id.coverIv).visibility = View.GONE
        view.itemView.findViewById<View>(R.id.videoView).visibility = View.VISIBLE
    }

    private fun resetToCover() {
        view.itemView.removeCallbacks(hidePlayIconTask)
        view.itemView.findViewById<View>(R.id.playIv).visibility = View.VISIBLE
        view.itemView.findViewById<View>(R.id.playIv).isSelected = false
        view.itemView.findViewById<ImageView>(R.id.playIv).setImageResource(R.drawable.vyg__feed_icon_video_play)
        view.itemView.findViewById<View>(R.id.coverIv).visibility = View.VISIBLE
        view.itemView.findViewById<View>(R.id.videoView).visibility = View.GONE
    }

    private fun resetPlayIcon() {
        view.itemView.removeCallbacks(hidePlayIconTask)
        view.itemView.findViewById<View>(R.id.playIv).visibility = View.VISIBLE
        view.itemView.findViewById<View>(R.id.playIv).isSelected = false
        view.itemView.findViewById<ImageView>(R.id.playIv).setImageResource(R.drawable.vyg__feed_icon_video_play)
    }

    private fun showPauseIcon() {
        view.itemView.removeCallbacks(hidePlayIconTask)
        view.itemView.findViewById<View>(R.id.playIv).visibility = View.VISIBLE
        view.itemView.findViewById<ImageView>(R.id.playIv).setImageResource(R.drawable.vyg__video_icon_pause)
        view.itemView.findViewById<View>(R.id.playIv).isSelected = true
        view.itemView.postDelayed(hidePlayIconTask, 3000)
    }

    /**
     * The playing check keeps the icon visible if the video was paused before the delayed task
     * ran.
     */
    private fun hidePlayIcon() {
        if (videoPlayer.isPlaying()) {
            view.itemView.findViewById<View>(R.id.playIv).visibility = View.GONE
        }
    }

    /**
     * Builds a one-entry quality list around the current videoUrl; afterwards setAllowPlay(false)
     * is applied to the controller, if there is one.
     */
    private fun setupPlayerConfig() {
        val list = ArrayList<PlayerItem>()
        list.add(PlayerItem(videoUrl, "高清"))
        val config = PlayerConfig.Builder(list)
                .useController(true)
                .autoPlay(true)
                .resizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
                .fullscreenResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
                .useController(false)
                .clipped(true)
                .build()
        videoPlayer.initPlayer(config)
        videoPlayer.controller?.setAllowPlay(false)
    }

    private fun startPlayback() {
        // The guard keeps a second start message from calling onResume again on a video that is
        // already playing.
        if (!videoPlayer.isPlaying()) {
            showVideoView()
            videoPlayer.onResume()
        }
    }

    private fun pausePlayback() {
        // Puts the icon back to its unselected play state, so the next tap on it requests playback
        // again.
        resetPlayIcon()
        videoPlayer.onPause()
    }

    private fun stopPlayback() {
        // Restores the full duration, because the progress listener replaces this text with the
        // remaining time during playback.
        view.itemView.findViewById<TextView>(R.id.timeTv).text = DateUtils.formatDuration(model.data.duration, false)
        resetToCover()
        videoPlayer.release()
    }

    fun onVideoMessage(msg: VideoMessage) {
        // An empty url or one from another row stops this row, so at most one row keeps playing.
        // For example, a row bound to url a that receives a start message for url b stops.
        if (!StringUtils.isNotEmpty(msg.videoUrl) || msg.videoUrl != videoUrl) {
            stopPlayback()
            return
        }
        when (msg.action) {
            // Any action other than ACTION_START stops playback.
            VideoMessage.ACTION_START -> startPlayback()
            else -> stopPlayback()
        }
    }

    override fun onViewAttached(view: View?) {
        super.onViewAttached(view)
        val filter = IntentFilter()
        filter.addAction("cn.callalin.android.voyager.start_play_item_video")
        // Paired with the unregister in onViewDetached, so only attached rows react to play
        // messages.
        CallalinConfig.getBroadcastManager().registerReceiver(playMessageReceiver, filter)
    }

    override fun onViewDetached(view: View?) {
        super.onViewDetached(view)
        CallalinConfig.getBroadcastManager().unregisterReceiver(playMessageReceiver)
        // Leaving the screen also releases the player and returns the row to its cover.
        stopPlayback()
    }

    override fun needsAttachListener(): Boolean {
        return true
    }

    private inner class UseTemplateClickListener(
            private val data: TemplateData,
            private val position: Int
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            EventTracker.track("视频模版列表页-使用-点击")
            // Login is required only when template data exists and ClipUtils accepts its version;
            // in every other case the upgrade toast is shown.
            if (data.templateData != null && ClipUtils.isVersionSupported(data.templateData!!.version)) {
                AccountHelper.requireLogin("使用视频模板", object : AuthUserListenerAdapter() {
                    override fun onLogin(user: AuthUser) {
                        // Reads model at the moment login completes, not the data captured by this
                        // listener.
                        PageNavigator.openMaterialSelect(model.data, model.topicItem, true)
                    }
                })
                return
            }
            ToastUtils.showToast("当前App版本不支持该视频模板，请升级App")
        }
    }

    private val playMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The message arrives as a Serializable extra, with the sender's sign as an int that
            // defaults to -1 when it is absent.
            val message = intent.getSerializableExtra("key_video") as VideoMessage
            val sign = intent.getIntExtra("key_sign", -1)
            // Acts only when the sign matches this presenter's activity hash, so broadcasts meant
            // for other screens are ignored.
            if (message != null && activity?.hashCode() == sign) {
                onVideoMessage(message)
            }
        }
    }

    /**
     * A nested, non-inner class that reaches the row only through the holder it is given.
     */
    private class PlayProgressListener(
            private val holder: TemplateDataViewHolder
    ) : PlayerUiCallback() {
        /**
         * Example: a duration of 30000 and a position of 12000 display 18000, so the text counts
         * down as playback advances.
         */
        override fun onProgressUpdate(position: Long, duration: Long, bufferedPosition: Long) {
            super.onProgressUpdate(position, duration, bufferedPosition)
            // Shows the remaining play time
            holder.itemView.findViewById<TextView>(R.id.timeTv).text = DateUtils.formatDuration(duration - position, false)
        }
    }
}
