/*
 * Ties one VideoPlayView to a VideoPresenter, which plays into its player view, and a
 * VideoPlayPresenter, which drives the view's UI and reacts to network changes. Until initPlayer
 * runs, the other methods do nothing, since they reach both only through null-safe calls. onPause
 * and resumeIfWasPlaying share wasPlaying, so playback resumes only if it was running when paused.
 */
package cn.callalin.android.voyager.lib.framework.media.video.play.ui

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.framework.media.video.play.core.PlayerConfig
import cn.callalin.android.voyager.lib.framework.media.video.play.core.VideoPresenter
import cn.callalin.android.voyager.lib.framework.task.network.NetworkChangeManager
import com.google.android.exoplayer2.ui.PlayerView

/**
 * 视频播放控制
 */
class VideoPlayManager(
        private val videoView: VideoPlayView,
        private val callback: PlayerUiCallback? = null
) {

    private var presenter: VideoPresenter? = null
    private var wasPlaying = false

    var controller: VideoPlayPresenter? = null
        private set
    
    /**
     * Suspends any previous presenter before replacing it, and rebuilds the controller around the
     * new one so both drive the same view; the new controller takes the network changes.
     */
    fun initPlayer(config: PlayerConfig) {
        presenter?.suspend()
        controller?.let { NetworkChangeManager.removeListener(it) }
        presenter = VideoPresenter(config, 
                videoView.findCachedView(R.id.playerView) as PlayerView, videoView.context)
        controller = VideoPlayPresenter(videoView, presenter!!)
        NetworkChangeManager.addListener(controller!!)
        callback?.let {
            controller?.setListener(it)
        }
    }

    /**
     * Resumes first. Then, when PlayerConfig is enabled and the controller allows play, it pauses
     * again and shows the mobile-data dialog with autoResume true, so confirming resumes.
     */
    fun onResume() {
        presenter?.resume()
        controller?.let {
            if (it.canAutoPlay()) {
                presenter?.pause()
                controller?.showWifiDialog(true)
            }
        }
    }

    fun onPause() {
        // Read before pausing, so it records the state as it was; with no presenter it records
        // false.
        wasPlaying = presenter?.isPlaying() ?: false
        presenter?.pause()
    }

    fun resumeIfWasPlaying() {
        if (wasPlaying) {
            presenter?.resume()
        }
    }

    fun setFullscreen(fullScreen: Boolean) {
        controller?.setFullscreen(fullScreen)
        presenter?.setFullscreen(fullScreen)
    }

    /**
     * Also unregisters the controller, so NetworkChangeManager stops calling it after release.
     */
    fun release() {
        presenter?.release()
        controller?.let { NetworkChangeManager.removeListener(it) }
    }

    fun isPlaying(): Boolean {
        return presenter?.isPlaying() ?: false
    }

}
