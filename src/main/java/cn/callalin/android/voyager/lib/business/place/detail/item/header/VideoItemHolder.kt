/*
 * Shows a place's video in a header view: it sets up a player through VideoPlayManager and updates
 * the play and pause icons, the contributor label, a progress bar and a remaining-time label. bind
 * must run before any player callback, because it sets the lateinit video that onEnded reads. bind
 * builds a one-item autoplay PlayerConfig and posts a short delayed start that hides the cover and
 * resumes playback. The onPlaying and onPaused callbacks go to refreshIcons, which also hides or
 * shows the contributor label and the HeadInfoBinder depending on the fullscreen and playing
 * state. release cancels both pending runnables before it releases the player.
 */
package cn.callalin.android.voyager.lib.business.place.detail.item.header

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.callalin.android.core.utils.ActivityUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.moment.video.item.presenter.VideoItemPresenter2
import cn.callalin.android.voyager.lib.business.place.detail.PlaceDetailModel
import cn.callalin.android.voyager.lib.business.place.detail.PlaceVideo
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.media.video.play.core.PlayerConfig
import cn.callalin.android.voyager.lib.framework.media.video.play.ui.PlayerUiCallback
import cn.callalin.android.voyager.lib.framework.media.video.play.ui.VideoPlayManager
import cn.callalin.android.voyager.lib.framework.media.video.play.ui.VideoPlayView
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import cn.callalin.android.voyager.lib.util.DateUtils
import cn.callalin.android.voyager.lib.util.DisplayUtils
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout

/**
 * The holder passes itself to VideoPlayManager as the PlayerUiCallback, so the overrides below
 * receive that manager's player events.
 */
class VideoItemHolder(val view: ViewGroup, private val infoPresenter: HeadInfoBinder) : PlayerUiCallback() {
    private val playIv = view.findViewById<ImageView>(R.id.playIv)
    private val pauseIv = view.findViewById<ImageView>(R.id.pauseIv)
    private val videoTimeTv = view.findViewById<TextView>(R.id.videoTimeTv)
    private val fullscreenIv = view.findViewById<ImageView>(R.id.fullscreenIv)
    val playManager: VideoPlayManager

    private var placeModel: PlaceDetailModel? = null
    /**
     * This is set only in bind; a callback that arrives earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var video: PlaceVideo

    init {
        val videoView = view.findViewById<VideoPlayView>(R.id.videoView)
        playManager = VideoPlayManager(videoView, this)
    }

    fun bind(placeModel: PlaceDetailModel) {
        this.placeModel = placeModel
        // A model without a video throws NullPointerException here.
        this.video = placeModel.video!!
        bindContributor(video.author)
        bindVideo(video)
        updateDuration(video.duration.toLong())
        // The click does nothing unless the hosting activity implements OnFullScreenListener.
        fullscreenIv.setOnClickListener {
            val activity = ActivityUtils.getActivity(view)
            if (activity is VideoItemPresenter2.OnFullScreenListener) {
                activity.exitFullScreen()
            }
        }
        // This drops a pending hide left over from an earlier binding.
        view.removeCallbacks(hideRunnable)
        // While playing, a tap shows the pause icon briefly
        view.setOnClickListener {
            if (playManager.isPlaying()) {
                // The check runs only while the pause icon is hidden, so repeated taps do not
                // restart the 3000 ms hide timer.
                if (pauseIv.visibility == View.GONE) {
                    showPlayIcon(false)
                    view.removeCallbacks(hideRunnable)
                    view.postDelayed(hideRunnable, 3000)
                }
            }
        }
    }

    private fun bindContributor(info: VygUserInfo?) {
        if (info != null) {
            val contributorTv = view.findViewById<TextView>(R.id.contributorTv)
            contributorTv.visibility = View.VISIBLE

            var nickName = info.nickName
            // Names longer than five characters are cut, for example "abcdefg" becomes "abcde...".
            // Names of five characters or fewer are kept whole.
            if (nickName.length > 5) {
                nickName = nickName.substring(0, 5) + "..."
            }
            view.findViewById<TextView>(R.id.contributorTv).text = nickName + " 贡献"
        } else {
            view.findViewById<TextView>(R.id.contributorTv).visibility = View.INVISIBLE
        }
    }

    private fun bindVideo(video: PlaceVideo) {
        AsImage.ofBitmap(video.cover)
                .setPlaceholder(R.color.vyg__image_default)
                .into(view.findViewById<ImageView>(R.id.videoCoverIv))

        view.findViewById<VideoPlayView>(R.id.videoView).apply {
            showPlayController = false
            visibility = View.VISIBLE
        }
        // The list holds one entry, this URL with its quality label, so there is only one source
        // to play.
        val playerItem = PlayerConfig.PlayerItem(video.url, "高清")
        val playerItemList = ArrayList<PlayerConfig.PlayerItem>()
        playerItemList.add(playerItem)
        val playerConfig = PlayerConfig.Builder(playerItemList)
                .useController(true)
                .autoPlay(true)
                .resizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
                .fullscreenResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
                .useController(false)
                .clipped(false)
                .build()

        playManager.initPlayer(playerConfig)
        playManager.controller?.setAllowPlay(false)
        // This performs the same steps as autoStartRunnable, so a manual start and the automatic
        // start leave the view in the same state.
        playIv.setOnClickListener {
            hideIcons()
            view.findViewById<ImageView>(R.id.videoCoverIv).visibility = View.GONE
            playManager.onResume()
        }
        pauseIv.setOnClickListener {
            showPlayIcon(true)
            playManager.onPause()
        }

        // Start playback shortly after binding
        view.removeCallbacks(autoStartRunnable)
        // Removing the callback first keeps at most one pending start when bind is called again.
        view.postDelayed(autoStartRunnable, 100)
    }

    override fun onPaused() {
        super.onPaused()
        refreshIcons(false)
    }

    override fun onPlaying() {
        super.onPlaying()
        refreshIcons(true)
    }

    override fun onEnded() {
        super.onEnded()
        // When playback ends, the label goes back to the full video length instead of the zero
        // remaining.
        updateDuration(video.duration.toLong())
    }

    override fun onProgressUpdate(position: Long, duration: Long, buffered: Long) {
        super.onProgressUpdate(position, duration, buffered)
        val progressView = view.findViewById<ImageView>(R.id.progressIv)

        val width: Int
        // Positions within 1 ms of the end fill the whole width. This branch also catches a
        // duration of 0 for any non-negative position, so the division below is skipped. Example:
        // a screen width of 1080, position 30000 and duration 60000 give a width of 540.
        if (position >= duration - 1) {
            width = DisplayUtils.getScreenWidth()
        } else {
            width = (DisplayUtils.getScreenWidth() * position / duration).toInt()
        }
        val layoutParams = progressView.layoutParams
        layoutParams.width = width
        progressView.layoutParams = layoutParams

        // The label shows the remaining time, not the elapsed time.
        updateDuration(duration - position)
    }

    private fun updateDuration(duration: Long) {
        videoTimeTv.text = DateUtils.formatDuration(duration, false)
    }

    private fun hideIcons() {
        playIv.visibility = View.GONE
        pauseIv.visibility = View.GONE
    }

    private fun showPlayIcon(show: Boolean) {
        if (show) {
            playIv.visibility = View.VISIBLE
            pauseIv.visibility = View.GONE
        } else {
            playIv.visibility = View.GONE
            pauseIv.visibility = View.VISIBLE
        }
    }

    private fun refreshIcons(playing: Boolean) {
        if (playing) {
            hideIcons()
            updateContributorVisibility()
        } else {
            showPlayIcon(true)
            updateContributorVisibility()
        }
    }

    fun updateContributorVisibility() {
        // The contributor label and the info are hidden in fullscreen or while playing. Otherwise
        // the label uses INVISIBLE when there is no author, which keeps its layout space, as
        // bindContributor does.
        if (isInFullScreen() || playManager.isPlaying()) {
            infoPresenter.hide()
            view.findViewById<TextView>(R.id.contributorTv).visibility = View.GONE
        } else {
            infoPresenter.show()
            view.findViewById<TextView>(R.id.contributorTv).visibility =
                    if (placeModel?.video?.author != null) View.VISIBLE else View.INVISIBLE
        }
    }

    private val hideRunnable = Runnable {
        pauseIv.visibility = View.GONE
    }

    private val autoStartRunnable = Runnable {
        // Playback is started only if the view still contains the video view.
        if (view.findViewById<VideoPlayView>(R.id.videoView) != null) {
            hideIcons()
            view.findViewById<ImageView>(R.id.videoCoverIv).visibility = View.GONE
            playManager.onResume()
        }
    }

    /**
     * Both runnables are cancelled first, so a delayed start cannot resume a player that has been
     * released.
     */
    fun release() {
        view.removeCallbacks(hideRunnable)
        view.removeCallbacks(autoStartRunnable)
        playManager.release()
    }

    private fun isInFullScreen(): Boolean {
        val activity = ActivityUtils.getActivity(view)
        // Activities that do not implement OnFullScreenListener are treated as not fullscreen.
        return if (activity is VideoItemPresenter2.OnFullScreenListener) {
            activity.isFullScreen()
        } else false
    }
}
