/*
 * Drives one video item in a feed list. On bind it takes the moment from the view model, builds
 * the info and control-panel sub-presenters and a PlayerController over the item's PlayerView,
 * installs a dispatcher that intercepts play requests, and loads the moment's video URL with
 * itself as the listener. While the item view is attached it listens for network changes and for
 * local broadcasts carrying a ListPlayerManager.VideoMessage; a message naming this moment's URL
 * starts, resumes, pauses, stops or switches fullscreen, and any other message pauses or stops
 * this item. A shared PlayerConfig flag gates playback behind a confirmation dialog, and
 * full-screen state is always read from the hosting activity when it implements
 * OnFullScreenListener.
 */
package cn.callalin.android.voyager.lib.business.moment.video.item.presenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.ActivityUtils
import cn.callalin.android.core.utils.DeviceUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedMomentViewModel
import cn.callalin.android.voyager.lib.business.moment.model.Moment
import cn.callalin.android.voyager.lib.business.moment.video.helper.ListPlayerManager
import cn.callalin.android.voyager.lib.business.moment.video.item.holder.VideoItemHolder
import cn.callalin.android.voyager.lib.framework.dialog.CommonDialog
import cn.callalin.android.voyager.lib.framework.media.video.play.core.PlayerCallback
import cn.callalin.android.voyager.lib.framework.media.video.play.core.PlayerConfig
import cn.callalin.android.voyager.lib.framework.media.video.play.core.ProgressController
import cn.callalin.android.voyager.lib.framework.task.network.NetworkChangeManager
import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerControlView

/**
 * moment is lateinit and only set in bind, so reaching handleVideoMessage, setupControls or the
 * dialog paths before the first bind throws UninitializedPropertyAccessException.
 */
class VideoItemPresenter2 constructor(ui: VideoItemHolder) :
    BaseItemPresenter<VideoItemHolder, FeedMomentViewModel>(ui),
    View.OnClickListener,
    PlayerCallback,
    ProgressController.ProgressListener,
    NetworkChangeManager.NetworkChangeListener,
    PlayerControlView.VisibilityListener {

    /**
     * Counts finished playbacks; incremented in onEnded and forwarded to both sub-presenters, and
     * not reset when the presenter is bound again.
     */
    private var loopCount: Int = 0
    private var videoPresenter: VideoItemPresenter? = null
    private var statePresenter: VideoControlPanel? = null
    private lateinit var moment: Moment
    private var wifiDialog: CommonDialog? = null
    /**
     * Decides what the dialog's confirm button does: true calls stop(), false calls play(). It is
     * rewritten on every showWifiWarningDialog call, and the reused dialog's listener reads it at
     * click time, so the latest request wins.
     */
    private var wifiDialogPause: Boolean = false
    private var playerController: PlayerController? = null
    private var muted: Boolean = false

    /**
     * Registered in onViewAttached and unregistered in onViewDetached, so it only receives while
     * the item view is attached.
     */
    private val messageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val msg = intent.getSerializableExtra("key_video") as ListPlayerManager.VideoMessage
            // A missing key_sign extra yields -1, which is then compared with the activity's
            // hashCode.
            val signCode = intent.getIntExtra("key_sign", -1)
            // Only react to messages sent for the activity hosting this item
            if (msg != null && signCode == getActivity()?.hashCode()) {
                handleVideoMessage(msg)
            }
        }
    }

    /**
     * Splits on whether the message targets this item. A non-empty URL equal to the moment's video
     * URL selects by action, and unknown actions stop. A message for another or empty URL pauses
     * this item on ACTION_PAUSE and releases it otherwise. Example: ACTION_START for URL b
     * reaching the item bound to URL a calls stopVideo on a.
     */
    fun handleVideoMessage(msg: ListPlayerManager.VideoMessage) {
        if (StringUtils.isNotEmpty(msg.videoUrl) && msg.videoUrl == moment.video.url) {
            when (msg.action) {
                ListPlayerManager.VideoMessage.ACTION_START -> {
                    // Re-applies the activity's current mode before playing so the icon and chrome
                    // match it.
                    setFullscreen(isFullScreen())
                    playVideo()
                }
                ListPlayerManager.VideoMessage.ACTION_RESUME -> resumeVideo()
                ListPlayerManager.VideoMessage.ACTION_PAUSE -> pauseVideo()
                ListPlayerManager.VideoMessage.ACTION_DESTROY -> stopVideo()
                ListPlayerManager.VideoMessage.ACTION_FULLSCREEN -> {
                    setFullscreen(msg.fullscreen)
                    playerController?.stop()
                }
                else -> stopVideo()
            }
        } else {
            if (msg.action == ListPlayerManager.VideoMessage.ACTION_PAUSE) {
                pauseVideo()
            } else {
                stopVideo()
            }
        }
    }

    /**
     * Rebuilds both sub-presenters and the PlayerController on every bind, then installs the
     * dispatcher and sets up the controls. load is called last and gets this presenter for all
     * three listener arguments.
     */
    override fun bind(vm: FeedMomentViewModel, position: Int) {
        super.bind(vm, position)
        val curMoment = vm.moment
        this.moment = curMoment

        val infoUI = ui.view.findViewById<FrameLayout>(R.id.infoLayout)
        videoPresenter = VideoItemPresenter(infoUI, moment)

        val stateUI = ui.view.findViewById<FrameLayout>(R.id.stateLayout)
        statePresenter = VideoControlPanel(this, stateUI, moment)

        playerController = PlayerController(ui.view.findViewById<PlayerView>(R.id.playerView))

        playerController?.let {
            // When the playback state is 1 (idle), the controller's play() handles the request. A play
            // request while PlayerConfig.isEnabled() holds is paused and sent to the warning
            // dialog. Returning true reports the request as handled, so the default path only runs
            // in the remaining case.
            it.setControlDispatcher(object : DefaultControlDispatcher() {
                override fun dispatchSetPlayWhenReady(player: Player, playWhenReady: Boolean): Boolean {
                    return when {
                        player.playbackState == Player.STATE_IDLE -> {
                            playerController?.play()
                            return true
                        }
                        playWhenReady && PlayerConfig.isEnabled() -> {
                            playerController?.pausePlayback()
                            showWifiWarningDialog(true)
                            return true
                        }
                        else -> super.dispatchSetPlayWhenReady(player, playWhenReady)
                    }
                }
            })
        }
        setupControls()
        playerController?.load(moment.video.url, this, this, this)
    }

    /**
     * Needs moment and videoPresenter from bind. The fullscreen button is shown only for landscape
     * videos, with its icon picked from the activity's current mode; portrait videos hide it.
     */
    fun setupControls() {
        this.videoPresenter?.bind()

        ui.view.findViewById<TextView>(R.id.titleTv).text = moment.description
        ui.view.findViewById<ImageView>(R.id.fullscreenTv).setOnClickListener(this)
        ui.view.findViewById<ImageView>(R.id.backIv).run {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // In full screen the back button leaves full screen instead of finishing the
                    // activity. The unchecked cast relies on isFullScreen() returning true only
                    // when the activity implements the interface.
                    if (isFullScreen()) {
                        val onFullScreenListener = getActivity() as OnFullScreenListener
                        if (onFullScreenListener.isFullScreen()) {
                            onFullScreenListener.exitFullScreen()
                            if (!muted) {
                                videoPresenter?.show()
                            }
                        }
                    } else {
                        getActivity()?.finish()
                    }
                }
            })
        }

        val video = moment.video
        if (video.isLandScape) {
            ui.view.findViewById<ImageView>(R.id.fullscreenTv).visibility = View.VISIBLE
            if (isFullScreen()) {
                ui.view.findViewById<ImageView>(R.id.fullscreenTv)
                    .setImageResource(R.drawable.vyg__video_icon_exitfullscreen)
            } else {
                ui.view.findViewById<ImageView>(R.id.fullscreenTv)
                    .setImageResource(R.drawable.vyg__video_icon_fullscreen)
            }
        } else {
            ui.view.findViewById<ImageView>(R.id.fullscreenTv).visibility = View.GONE
        }
    }

    /**
     * Returns false when there is no activity or it does not implement OnFullScreenListener, so
     * such hosts are always treated as windowed.
     */
    private fun isFullScreen(): Boolean {
        val activity = getActivity()
        return if (activity is OnFullScreenListener) {
            activity.isFullScreen()
        } else false
    }

    /**
     * Returns true so the attach and detach callbacks below, which hold the listener and receiver
     * registrations, are requested.
     */
    override fun needsAttachListener(): Boolean {
        return true
    }

    override fun onViewAttached(v: View?) {
        super.onViewAttached(v)
        NetworkChangeManager.addListener(this)
        val intentFilter = IntentFilter()
        // Only this action reaches messageReceiver; the sender must also put the key_video and
        // key_sign extras.
        intentFilter.addAction("cn.callalin.android.voyager.start_play_item_video")
        CallalinConfig.getBroadcastManager().registerReceiver(messageReceiver, intentFilter)
    }

    override fun onViewDetached(v: View?) {
        super.onViewDetached(v)
        NetworkChangeManager.removeListener(this)
        CallalinConfig.getBroadcastManager().unregisterReceiver(messageReceiver)
        // Detaching also releases the player and recycles the info presenter.
        stopVideo()
    }

    /**
     * In full screen, the back button and title follow show and the back button sits at the top
     * edge. Outside full screen show is ignored: back stays visible, the title hidden, and the
     * back button is pushed down by the status bar height. Example: a GONE visibility change in
     * full screen hides both, while in a window it leaves back visible.
     */
    private fun updateFullscreenChrome(show: Boolean) {
        if (isFullScreen()) {
            if (show) {
                ui.view.findViewById<ImageView>(R.id.backIv).visibility = View.VISIBLE
                ui.view.findViewById<TextView>(R.id.titleTv).visibility = View.VISIBLE
            } else {
                ui.view.findViewById<ImageView>(R.id.backIv).visibility = View.GONE
                ui.view.findViewById<TextView>(R.id.titleTv).visibility = View.GONE
            }
            val backIv = ui.view.findViewById<ImageView>(R.id.backIv)
            (backIv.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
        } else {
            ui.view.findViewById<ImageView>(R.id.backIv).visibility = View.VISIBLE
            ui.view.findViewById<TextView>(R.id.titleTv).visibility = View.GONE
            val backIv = ui.view.findViewById<ImageView>(R.id.backIv)
            (backIv.layoutParams as ViewGroup.MarginLayoutParams).topMargin = DeviceUtils.getStatusBarHeight()
        }
    }

    /**
     * Shows the info layer, calls onStop then play on the controller, and if
     * PlayerConfig.isEnabled() pauses at once and prompts with isPause true, so confirming calls
     * stop().
     */
    fun playVideo() {
        videoPresenter?.show()
        playerController?.onStop()
        playerController?.play()
        if (PlayerConfig.isEnabled()) {
            playerController?.pausePlayback()
            showWifiWarningDialog(true)
        }
    }

    /**
     * Prompts with isPause false, so confirming calls play() instead of stop(); with the flag off
     * it plays directly.
     */
    fun restoreFullscreen() {
        if (PlayerConfig.isEnabled()) {
            showWifiWarningDialog(false)
        } else {
            videoPresenter?.show()
            playerController?.play()
        }
    }

    private fun resumeVideo() {
        playerController?.stopIfPlaying()
    }

    private fun pauseVideo() {
        playerController?.refreshPlayingState()
        playerController?.pausePlayback()
    }

    private fun stopVideo() {
        playerController?.release()
        videoPresenter?.recycle()
    }

    /**
     * The icon follows the argument, but updateFullscreenChrome reads the activity's mode, so a
     * host not yet in full screen gets the windowed chrome. The same flag is then passed to
     * setPlaying.
     */
    private fun setFullscreen(fullscreen: Boolean) {
        if (fullscreen) {
            ui.view.findViewById<ImageView>(R.id.fullscreenTv)
                .setImageResource(R.drawable.vyg__video_icon_exitfullscreen)
            updateFullscreenChrome(true)
        } else {
            ui.view.findViewById<ImageView>(R.id.fullscreenTv)
                .setImageResource(R.drawable.vyg__video_icon_fullscreen)
            updateFullscreenChrome(false)
        }
        playerController?.setPlaying(fullscreen)
    }

    /**
     * The dialog is created lazily once per presenter and reused across rebinds; each call only
     * updates wifiDialogPause and shows it if not already showing, so a network change and a play
     * request together raise one dialog. Cancel has an empty handler; confirm calls
     * PlayerConfig.disable() before stopping or playing.
     */
    private fun showWifiWarningDialog(isPause: Boolean) {
        wifiDialogPause = isPause
        if (wifiDialog == null) {
            val activity = ActivityUtils.getActivityFromView(ui.view)
            wifiDialog = CommonDialog(activity, CommonDialog.Params(
                "当前为非wifi环境, 播放需要消耗流量, 是否继续", "取消", "确认", object : CommonDialog.ButtonListener() {
                    override fun onLeftClick() {
                    }

                    override fun onRightClick() {
                        PlayerConfig.disable()
                        if (wifiDialogPause) {
                            playerController?.stop()
                        } else {
                            playerController?.play()
                        }
                    }
                }
            ))
        }
        if (!wifiDialog!!.isShowing) {
            wifiDialog!!.show()
        }
    }

    /**
     * Only the fullscreen button is routed here; a click calls exitFullScreen on an
     * OnFullScreenListener host and does nothing for other hosts.
     */
    override fun onClick(v: View?) {
        if (v == ui.view.findViewById<ImageView>(R.id.fullscreenTv)) {
            if (getActivity() is OnFullScreenListener) {
                (getActivity() as OnFullScreenListener).exitFullScreen()
            }
        }
    }

    override fun onIdle() {
    }

    /**
     * Player state callbacks fan out to both sub-presenters so the info layer and control panel
     * change together.
     */
    override fun onBuffering() {
        videoPresenter?.onBuffering()
        statePresenter?.onBuffering()
    }

    override fun onPlaying() {
        videoPresenter?.onPlaying()
        statePresenter?.onPlaying()
        // Controller auto-show is turned on only while playing and off again in onPaused.
        playerController?.setControllerAutoShow(true)
    }

    override fun onPaused() {
        playerController?.setControllerAutoShow(false)
        playerController?.onStart()
    }

    /**
     * loopCount is incremented before forwarding, so the first end passes 1, the second 2; pause()
     * is then called and the chrome shown.
     */
    override fun onEnded() {
        loopCount++
        playerController?.pause()
        videoPresenter?.onPlayerStateChanged(loopCount)
        statePresenter?.onPlayerStateChanged(loopCount)
        updateFullscreenChrome(true)
    }

    /**
     * Swaps the player view for the error layout and sets a reload listener that swaps them back
     * and calls play(); each error replaces the previous listener.
     */
    override fun onError(error: Throwable?) {
        ui.view.findViewById<PlayerView>(R.id.playerView).visibility = View.GONE
        ui.view.findViewById<LinearLayout>(R.id.errorLayout).visibility = View.VISIBLE
        ui.view.findViewById<TextView>(R.id.errorReloadTv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ui.view.findViewById<LinearLayout>(R.id.errorLayout).visibility = View.GONE
                ui.view.findViewById<PlayerView>(R.id.playerView).visibility = View.VISIBLE
                playerController?.play()
            }
        })
        playerController?.onStop()
        videoPresenter?.show()
        videoPresenter?.stopProgressAnimation()
    }

    override fun onProgress(current: Long, total: Long, bufferedPercentage: Long) {
        videoPresenter?.onProgressUpdate(current, total, bufferedPercentage)
        statePresenter?.onProgressUpdate(current, total, bufferedPercentage)
    }

    /**
     * muted tracks whether the controls are VISIBLE. The back button resets videoPresenter only
     * when it is false. While playerView is GONE after an error, the info layer is shown
     * whatever visibility is passed.
     */
    override fun onVisibilityChange(visibility: Int) {
        muted = visibility == View.VISIBLE
        if (ui.view.findViewById<PlayerView>(R.id.playerView).visibility == View.GONE) {
            videoPresenter?.onErrorCode(View.GONE)
        } else {
            videoPresenter?.onErrorCode(visibility)
        }
        if (visibility == View.VISIBLE) {
            updateFullscreenChrome(true)
        } else {
            updateFullscreenChrome(false)
        }
    }

    /**
     * Only the WIFI to MOBILE change with the flag enabled pauses and prompts; every other
     * transition, including MOBILE back to WIFI, leaves playback as it is.
     */
    override fun onNetStatusChanged(from: NetworkChangeManager.NetStatus, to: NetworkChangeManager.NetStatus) {
        if (from == NetworkChangeManager.NetStatus.WIFI
            && to == NetworkChangeManager.NetStatus.MOBILE
            && PlayerConfig.isEnabled()) {
            playerController?.pausePlayback()
            showWifiWarningDialog(true)
        }
    }

    /**
     * Implemented by the hosting activity to report and leave full-screen mode; hosts without it
     * are treated as windowed.
     */
    interface OnFullScreenListener {
        fun isFullScreen(): Boolean
        fun exitFullScreen()
    }
}
