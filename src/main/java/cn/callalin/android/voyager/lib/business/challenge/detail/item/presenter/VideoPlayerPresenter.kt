/*
 * Drives one video player inside container. play makes the container visible, builds the
 * VideoPresenter on first use, hides the overlay buttons and starts playback. While playing, a tap
 * on the container shows the pause button and schedules hideControlsTask to hide it three seconds
 * later; every pause, stop and button handler cancels that pending task first, so it cannot hide
 * an icon shown afterwards. When the video ends, the callback leaves it paused with the play icon;
 * on error, an error layout replaces the player view and offers a reload.
 */
package cn.callalin.android.voyager.lib.business.challenge.detail.item.presenter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.framework.media.video.play.core.EmptyPlayerCallback
import cn.callalin.android.voyager.lib.framework.media.video.play.core.PlayerConfig
import cn.callalin.android.voyager.lib.framework.media.video.play.core.VideoPresenter
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView

/**
 * 视频播放控制器
 */
class VideoPlayerPresenter(val container: ViewGroup)
    : View.OnAttachStateChangeListener, View.OnClickListener {
    /**
     * Built once in initPlayer; a later play with a different url reuses this player and its first
     * item.
     */
    private var player: VideoPresenter? = null // 播放器
    private var playing = false // 当前播放器是否处于播放状态

    /**
     * Looked up once at construction, so container must already hold these views.
     */
    private val playerView = container.findViewById<PlayerView>(R.id.playerView)
    private val playButton = container.findViewById<ImageView>(R.id.playIv)
    private val pauseButton = container.findViewById<ImageView>(R.id.pauseIv)

    /**
     * onEnded calls play and then pausePlayback, so the video ends up paused with the play icon
     * visible.
     */
    private val playerListener = object : EmptyPlayerCallback() {
        override fun onEnded() {
            player?.play()
            pausePlayback()
        }

        override fun onError(e: Throwable?) {
            showErrorLayout()
        }
    }

    /**
     * The click and attach listeners are registered here, once per presenter.
     */
    init {
        playButton.setOnClickListener(this)
        pauseButton.setOnClickListener(this)
        container.addOnAttachStateChangeListener(this)
    }

    /**
     * 播放视频
     */
    fun play(url: String) {
        container.visibility = View.VISIBLE
        initPlayer(url)
        hidePlayPauseButtons()
        player?.play()
    }

    /**
     * 隐藏播放器
     */
    fun hideContainer() {
        container.visibility = View.GONE
    }

    /**
     * 暂停视频播放
     */
    fun pausePlayback() {
        // Cancelling the pending hide first keeps it from hiding the play icon shown next.
        playerView.removeCallbacks(hideControlsTask)
        updatePlayPauseIcons(true)
        player?.pause()
    }

    /**
     * 停止视频播放，并释放播放器
     */
    fun stopPlayback() {
        // The player reference is not cleared, so the initPlayer guard will not build a new one
        // after this.
        playerView.removeCallbacks(hideControlsTask)
        player?.release()
    }

    /**
     * 初始化播放器
     */
    private fun initPlayer(videoUrl: String) {
        if (player == null) {
            val items = ArrayList<PlayerConfig.PlayerItem>().apply {
                add(PlayerConfig.PlayerItem(videoUrl, "高清"))
            }
            container.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Only reacts while the player is ready and the pause button is hidden; taps
                    // while it shows do nothing, so they do not extend the three-second timer.
                    if (isPlayerReady() && pauseButton.visibility == View.GONE) {
                        updatePlayPauseIcons(false)
                        playerView.removeCallbacks(hideControlsTask)
                        playerView.postDelayed(hideControlsTask, 3 * 1000)
                    }
                }
            })
            // The built-in controller is off, so the play and pause icons here are the only
            // controls; autoPlay starts playback once the media is prepared.
            player = VideoPresenter(PlayerConfig.Builder(items).useController(false).autoPlay(true).clipped(false)
                    .resizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT).build(), playerView, container.context)
            player?.setCallback(playerListener)
        }
    }

    override fun onClick(v: View) {
        when (v) {
            // Same steps as pausePlayback.
            pauseButton -> {
                playerView.removeCallbacks(hideControlsTask)
                updatePlayPauseIcons(true)
                player?.pause()
            }
            playButton -> {
                playerView.removeCallbacks(hideControlsTask)
                hidePlayPauseButtons()
                // resume continues from the paused position, unlike the play call used in play and
                // in the error reload.
                player?.resume()
            }
        }
    }

    /**
     * Removing and re-adding leaves exactly one registration of this listener.
     */
    override fun onViewAttachedToWindow(v: View?) {
        container.removeOnAttachStateChangeListener(this)
        container.addOnAttachStateChangeListener(this)
        playing = isPlayerReady()
    }

    /**
     * After a detach this listener is gone, so later attaches are no longer reported here.
     */
    override fun onViewDetachedFromWindow(v: View?) {
        container.removeOnAttachStateChangeListener(this)
    }

    /* ####### 播放暂停按钮相关 ####### */

    private val hideControlsTask = object : Runnable {
        // Scheduled from the container tap three seconds ahead, and cancelled by the pause, play
        // and stop paths.
        override fun run() {
            hidePlayPauseButtons()
        }
    }

    private fun hidePlayPauseButtons() {
        playButton.visibility = View.GONE
        pauseButton.visibility = View.GONE
    }

    /**
     * Named for the state being entered from: true, used when pausing, shows the play button;
     * false shows the pause button.
     */
    private fun updatePlayPauseIcons(isPlaying: Boolean) {
        if (isPlaying) {
            playButton.visibility = View.VISIBLE
            pauseButton.visibility = View.GONE
        } else {
            playButton.visibility = View.GONE
            pauseButton.visibility = View.VISIBLE
        }
    }

    /**
     * 显示错误界面
     */
    private fun showErrorLayout() {
        // The reload click is set again on each error; it brings back the player view and calls
        // play on the existing player.
        hidePlayPauseButtons()
        playerView.visibility = View.GONE
        playButton.visibility = View.GONE
        container.findViewById<LinearLayout>(R.id.errorLayout).visibility = View.VISIBLE
        container.findViewById<TextView>(R.id.errorReloadTv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                container.findViewById<LinearLayout>(R.id.errorLayout).visibility = View.GONE
                playerView.visibility = View.VISIBLE
                player?.play()
            }
        })
    }

    /**
     * 判断播放器视频是否已开始播放
     */
    private fun isPlayerReady(): Boolean {
        // True only when a player is attached to the view, playWhenReady is set and the state is
        // READY or BUFFERING, so a paused or ended player reports false.
        return playerView.player != null
                && playerView.player?.playWhenReady == true
                && (playerView.player?.playbackState == Player.STATE_READY
                || playerView.player?.playbackState == Player.STATE_BUFFERING)
    }
}
