/*
 * Drives the player UI for one VideoPlayView. It registers itself as the VideoPresenter's playback
 * and progress callback and as the PlayerView's controller-visibility listener, and it installs a
 * control dispatcher. As states arrive it shows or hides loading, the controller and an error
 * layout, and forwards each state to an optional PlayerUiCallback. While canAutoPlay holds, play
 * requests, a resume through the manager and a switch from Wi-Fi to mobile all pause and show a
 * confirmation dialog. Confirming the dialog calls PlayerConfig.disable() and then resumes or
 * plays.
 */
package cn.callalin.android.voyager.lib.framework.media.video.play.ui

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import cn.callalin.android.core.utils.ActivityUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.moment.video.item.presenter.VideoItemPresenter2
import cn.callalin.android.voyager.lib.framework.dialog.CommonDialog
import cn.callalin.android.voyager.lib.framework.media.video.play.core.EmptyPlayerCallback
import cn.callalin.android.voyager.lib.framework.media.video.play.core.PlayerConfig
import cn.callalin.android.voyager.lib.framework.media.video.play.core.ProgressController
import cn.callalin.android.voyager.lib.framework.media.video.play.core.VideoPresenter
import cn.callalin.android.voyager.lib.framework.task.network.NetworkChangeManager
import cn.callalin.android.voyager.lib.framework.task.network.NetworkChangeManager.NetStatus
import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView

class VideoPlayPresenter(
        private val videoPlayView: VideoPlayView,
        /** 逻辑层交互 */
        private val videoPresenter: VideoPresenter
): EmptyPlayerCallback(), View.OnClickListener, ProgressController.ProgressListener,
        NetworkChangeManager.NetworkChangeListener, PlayerControlView.VisibilityListener {

    private val playerView: PlayerView = videoPlayView.findCachedView(R.id.playerView) as PlayerView
    /**
     * Looked up once at construction and may be null. It is only dereferenced when
     * showDefaultLoading is true, so a layout that enables loading must contain R.id.progressBar.
     */
    private val progressBar: ProgressBar? = videoPlayView.findCachedView(R.id.progressBar) as ProgressBar?

    private var listener: PlayerUiCallback? = null
    private var wifiDialog: CommonDialog? = null
    /** 是否允许视频正常播放 */
    private var allowPlay = true
    /** 重复播放次数 */
    private var replayCount = 0

    init {
        (videoPlayView.findCachedView(R.id.fullscreenTv) as ImageView).visibility = View.VISIBLE
        (videoPlayView.findCachedView(R.id.fullscreenTv) as ImageView).setOnClickListener(this)

        // With the controller on, it appears only on demand and hides after 3000 ms. With it off,
        // a timeout of 0 and no auto-show keep it hidden.
        if (videoPlayView.showPlayController) {
            playerView.setControllerAutoShow(false)
            playerView.setControllerShowTimeoutMs(3000)
        } else {
            playerView.setUseController(false)
            playerView.setControllerAutoShow(false)
            playerView.setControllerShowTimeoutMs(0)
        }

        // 显示隐藏控制进度条
        playerView.setControllerVisibilityListener(this)
        // 播放监听
        videoPresenter.setCallback(this)
        videoPresenter.setProgressListener(this)
        // 播放控制
        playerView.setControlDispatcher(object : DefaultControlDispatcher() {
            // Play and pause requests come here. When player.getPlaybackState() returns 1, the presenter restarts
            // playback. A play request while canAutoPlay() holds pauses and asks instead. Other
            // requests get the default handling. Returning true marks the request as handled.
            override fun dispatchSetPlayWhenReady(player: Player, playWhenReady: Boolean): Boolean {
                when {
                    player.playbackState == Player.STATE_IDLE -> videoPresenter.play()
                    playWhenReady && canAutoPlay() -> {
                        videoPresenter.pause()
                        showWifiDialog(true)
                    }
                    else -> return super.dispatchSetPlayWhenReady(player, playWhenReady)
                }
                return true
            }
        })
    }

    /**
     * VideoPlayManager calls this only when it has a callback; until then every listener call is
     * skipped.
     */
    fun setListener(actionCallback: PlayerUiCallback) {
        this.listener = actionCallback
    }

    /**
     * Passing false makes canAutoPlay false, so play requests, network switches and onResume stop
     * pausing to ask.
     */
    fun setAllowPlay(allow: Boolean) {
        this.allowPlay = allow
    }

    // region player listener
    override fun onBuffering() {
        listener?.onBuffering()
        showLoading()
    }

    override fun onPlaying() {
        hideLoading()
        // Turns back on the auto-show that onPaused switched off.
        setAutoShowController(true)
        listener?.onPlaying()
    }

    override fun onPaused() {
        hideLoading()
        // 暂停状态直接隐藏
        setAutoShowController(false)
        hideController()
        listener?.onPaused()
    }

    /**
     * Calls play and then pause on the presenter, then counts the ending. replayCount is never
     * reset here, so the third ending reports 3 to onPlayerStateChanged.
     */
    override fun onEnded() {
        videoPresenter.play()
        videoPresenter.pause()
        hideLoading()
        listener?.onEnded()
        replayCount++
        listener?.onPlayerStateChanged(replayCount)
    }

    /**
     * Shows the error layout; the Throwable is not passed on.
     */
    override fun onError(error: Throwable?) {
        showError()
    }

    override fun onProgress(position: Long, buffered: Long, duration: Long) {
        listener?.onProgressUpdate(position, buffered, duration)
    }

    override fun onVisibilityChange(visibility: Int) {
        listener?.onErrorCode(visibility)
    }
    // endregion

    override fun onNetStatusChanged(oldStatus: NetStatus, newStatus: NetStatus) {
        // Only a change from WIFI to MOBILE triggers the pause and dialog; any other transition
        // leaves playback alone.
        if (oldStatus == NetStatus.WIFI && newStatus == NetStatus.MOBILE &&
                canAutoPlay()) {
            videoPresenter.pause()
            showWifiDialog(true)
        }
    }

    override fun onClick(v: View) {
        // The button only exits full screen, and only when the hosting activity implements
        // OnFullScreenListener.
        if (v == videoPlayView.findCachedView(R.id.fullscreenTv)) {
            val activity = ActivityUtils.getActivity(v)
            if (activity is VideoItemPresenter2.OnFullScreenListener) {
                activity.exitFullScreen()
            }
        }
    }

    private fun showLoading() {
        if (videoPlayView.showDefaultLoading) {
            progressBar!!.visibility = View.VISIBLE
        }
    }

    private fun hideLoading() {
        if (videoPlayView.showDefaultLoading) {
            progressBar!!.visibility = View.GONE
        }
    }

    /**
     * true gives the controller a 3000 ms timeout and auto-show; false gives a timeout of 0 and no
     * auto-show. Does nothing when showPlayController is false.
     */
    private fun setAutoShowController(away: Boolean) {
        if (videoPlayView.showPlayController) {
            if (away) {
                playerView.setControllerShowTimeoutMs(3000)
            } else {
                playerView.setControllerShowTimeoutMs(0)
            }
            playerView.setControllerAutoShow(away)
        }
    }

    /** 设置是否全屏 */
    fun setFullscreen(fullScreen: Boolean) {
        updateFullscreenIcon(fullScreen)
        listener?.onFullScreenChanged(fullScreen)
    }

    fun updateFullscreenIcon(fullScreen: Boolean) {
        if (fullScreen) {
            (videoPlayView.findCachedView(R.id.fullscreenTv) as ImageView).setImageResource(R.drawable.vyg__video_icon_exitfullscreen)
        } else {
            (videoPlayView.findCachedView(R.id.fullscreenTv) as ImageView).setImageResource(R.drawable.vyg__video_icon_fullscreen)
        }
    }

    /** 隐藏播放控制UI  */
    private fun hideController() {
        if (videoPlayView.showPlayController) {
            playerView.hideController()
        }
    }

    /** 播放错误的情况  */
    private fun showError() {
        hideLoading()
        (videoPlayView.findCachedView(R.id.playerView) as PlayerView).visibility = View.GONE
        val errorLayout = videoPlayView.findCachedView(R.id.errorLayout) as LinearLayout
        errorLayout.visibility = View.VISIBLE
        val reLoadTv = videoPlayView.findCachedView(R.id.errorReloadTv) as TextView
        // Each error replaces this listener, so one tap hides the error layout, shows the player
        // again and restarts through play().
        reLoadTv.setOnClickListener {
            val errorLayout = videoPlayView.findCachedView(R.id.errorLayout) as LinearLayout
            errorLayout.visibility = View.GONE
            (videoPlayView.findCachedView(R.id.playerView) as PlayerView).visibility = View.VISIBLE
            videoPresenter.play()
        }
    }

    /** 显示WIFI环境弹窗 */
    fun showWifiDialog(autoResume: Boolean) {
        // The dialog is built once and reused, so the autoResume from the first call decides
        // resume or play for every later confirmation. Every caller shown passes true.
        if (wifiDialog == null) {
            wifiDialog = CommonDialog(ActivityUtils.getActivity(videoPlayView), CommonDialog.Params("当前为非wifi环境, 播放需要消耗流量, 是否继续",
                    "取消", "确认", object : CommonDialog.ButtonListener() {
                // Cancel does nothing here, leaving the already paused player as it is.
                override fun onLeftClick() {
                }

                override fun onRightClick() {
                    PlayerConfig.disable()
                    if (autoResume) videoPresenter.resume()
                    else videoPresenter.play()
                }
            }))
        }
        // Skips show while the dialog is open, so repeated triggers reuse it.
        if (!wifiDialog!!.isShowing) {
            wifiDialog!!.show()
        }
    }

    /**
     * True only when PlayerConfig is enabled and allowPlay is set; a true result is what makes
     * callers pause and show the dialog.
     */
    fun canAutoPlay(): Boolean {
        return PlayerConfig.isEnabled() && allowPlay
    }

}
