/*
 * Wraps a PlayerView and a lazily built VideoPresenter so a list item can load one video, drive
 * playback and toggle the on-screen controller. load must run first: it builds the presenter from
 * a one-entry PlayerConfig with the controller and auto-play on, and until then every playback
 * call does nothing through the null-safe player reference. Controller visibility is set directly
 * on the PlayerView, while playback goes through the presenter.
 */
package cn.callalin.android.voyager.lib.business.moment.video.item.presenter

import cn.callalin.android.voyager.lib.framework.media.video.play.core.PlayerCallback
import cn.callalin.android.voyager.lib.framework.media.video.play.core.PlayerConfig
import cn.callalin.android.voyager.lib.framework.media.video.play.core.ProgressController
import cn.callalin.android.voyager.lib.framework.media.video.play.core.VideoPresenter

import com.google.android.exoplayer2.ControlDispatcher
import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.PlayerControlView

import java.util.ArrayList

class PlayerController(private val playerView: PlayerView) {

    private var player: VideoPresenter? = null
    private var uri: String? = null

    /**
     * Holds the last result of isPlayerActive and stays false until refreshPlayingState is first
     * called.
     */
    private var playing = false

    fun load(uri: String,
             visibilityListener: PlayerControlView.VisibilityListener,
             onPlayListener: PlayerCallback,
             onProgressListener: ProgressController.ProgressListener
    ) {
        this.uri = uri
        val playerItem = PlayerConfig.PlayerItem(uri, "高清")
        val items = ArrayList<PlayerConfig.PlayerItem>()
        items.add(playerItem)

        playerView.setControllerAutoShow(false)
        playerView.setControllerShowTimeoutMs(3000)
        playerView.setControllerVisibilityListener(visibilityListener)
        // The presenter is built on the first load only; later calls keep it and just swap the
        // progress listener and callback.
        if (player == null) {
            player = VideoPresenter(
                    PlayerConfig.Builder(items)
                            .useController(true)
                            .autoPlay(true)
                            .clipped(false)
                            .build(), playerView, playerView.context)
        }
        player?.setProgressListener(onProgressListener)
        player?.setCallback(onPlayListener)
    }

    fun setPlaying(playing: Boolean) {
        player?.setFullscreen(playing)
    }

    fun setControlDispatcher(dispatcher: DefaultControlDispatcher) {
        playerView.setControlDispatcher(dispatcher as ControlDispatcher)
    }

    /**
     * true shows the controller automatically and hides it after 3000 ms; false sets a zero
     * timeout, which in ExoPlayer keeps a shown controller up until it is hidden.
     */
    fun setControllerAutoShow(controllerAutoShow: Boolean) {
        if (controllerAutoShow) {
            playerView.setControllerShowTimeoutMs(3000)
        } else {
            playerView.setControllerShowTimeoutMs(0)
        }
        playerView.setControllerAutoShow(controllerAutoShow)
    }

    fun onStart() {
        playerView.hideController()
    }

    fun onStop() {
        playerView.showController()
    }

    fun pause() {
        setControllerAutoShow(false)
        onStop()
    }

    fun play() {
        player?.play()
    }

    fun pausePlayback() {
        player?.pause()
    }

    fun stop() {
        player?.resume()
    }

    /**
     * Reads the cached flag, so call refreshPlayingState first to act on the current player state.
     */
    fun stopIfPlaying() {
        if (playing) {
            stop()
        }
    }

    fun refreshPlayingState() {
        playing = isPlayerActive()
    }

    fun release() {
        player?.release()
    }

    /**
     * True only while the view has a player that is set to play and is buffering or ready; idle
     * and ended states count as inactive.
     */
    private fun isPlayerActive(): Boolean =
            playerView.player != null &&
                    playerView.player!!.playWhenReady &&
                    (playerView.player!!.playbackState == Player.STATE_BUFFERING || playerView.player!!.playbackState == Player.STATE_READY)
}
