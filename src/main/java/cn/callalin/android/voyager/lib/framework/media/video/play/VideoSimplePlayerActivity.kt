/*
 * Plays a single video whose URL arrives in the "key_url" extra, which the companion start
 * function writes. For a network URL the player is set up at once. For any other URL a background
 * task first reads the video's width and height, then posts setupViews, which shows the fullscreen
 * button only for videos wider than they are tall. Playback runs through one VideoPresenter over
 * purePlayerView. The control dispatcher, startPlayback and network changes all call
 * showMobileDataDialog, which pauses playback and asks for confirmation when the URL is remote and
 * PlayerConfig is enabled. On pause the activity saves whether playback was active and resumes it
 * on return, and finish leaves fullscreen before it really closes.
 */
package cn.callalin.android.voyager.lib.framework.media.video.play

import android.content.Intent
import android.content.res.Configuration
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.DeviceUtils
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.BaseActivity
import cn.callalin.android.voyager.lib.framework.dialog.CommonDialog
import cn.callalin.android.voyager.lib.framework.media.orientation.MediaPlayer2
import cn.callalin.android.voyager.lib.framework.media.video.play.core.EmptyPlayerCallback
import cn.callalin.android.voyager.lib.framework.media.video.play.core.PlayerConfig
import cn.callalin.android.voyager.lib.framework.media.video.play.core.VideoPresenter
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.framework.task.network.NetworkChangeManager
import cn.callalin.android.voyager.lib.util.StatusBarHelper
import cn.callalin.android.voyager.lib.util.UriUtils

import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.Player

import kotlinx.android.synthetic.main.vyg__activity_pure_player.*

class VideoSimplePlayerActivity : BaseActivity(), NetworkChangeManager.NetworkChangeListener {
    private var videoUrl: String = ""
    // Only readVideoSize sets this, so for network URLs it stays false and the fullscreen button
    // keeps the visibility given in its layout.
    private var landscape: Boolean = false
    private var playerController: VideoPresenter? = null
    private val fullscreenHelper = FullscreenHelper()
    // Passed to the orientation sensor in onResume; both callbacks are empty, so sensor events
    // change nothing on screen here.
    private val orientationListener: MediaPlayer2.OrientationListener =
        object : MediaPlayer2.OrientationListener {
            override fun onLandscape() {
                // do nothing
            }

            override fun onPortrait() {
                // do nothing
            }
        }

    override fun getStatName(): String = "简单视频播放页"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        StatusBarHelper.setFullscreenFlags(window)
        setContentView(R.layout.vyg__activity_pure_player)
        StatusBarHelper.setStatusBarGrey(this)
        orientationSensor = MediaPlayer2(this)
        // Reads the extra under the same key that start() writes.
        videoUrl = intent.getStringExtra("key_url")
        // Registered here and removed in onDestroy, so network events arrive for the whole life of
        // the activity.
        NetworkChangeManager.addListener(this)

        if (UriUtils.isNetworkUrl(videoUrl)) {
            // 网络地址
            setupViews()
        } else {
            // 本地地址
            CallalinConfig.executeTask task@{
                // The activity is checked both before the slow metadata read and again in the
                // posted block, because it may be destroyed while the task runs and setupViews
                // would then touch its views.
                if (isDestroyed) {
                    return@task
                }
                readVideoSize(videoUrl)
                ToastUtils.post {
                    if (isDestroyed) {
                        return@post
                    }
                    setupViews()
                }
            }
        }
    }

    private fun setupViews() {
        // The window uses a fullscreen layout, so the title bar is moved down by the status bar
        // height; this happens only when the params are MarginLayoutParams.
        titleLayout.layoutParams.let {
            if (it is ViewGroup.MarginLayoutParams) {
                it.topMargin = DeviceUtils.getStatusBarHeight()
                titleLayout.layoutParams = it
            }
        }

        backIv.setOnClickListener {
            finish()
        }

        // True only for a local video whose width is greater than its height, such as 1920x1080.
        if (landscape) {
            purePlayerView.findViewById<ImageView>(R.id.fullscreenTv).visibility = View.VISIBLE
        }

        purePlayerView.findViewById<ImageView>(R.id.fullscreenTv).setOnClickListener {
            // Uses the default setOrientation of true, so the screen also rotates, and
            // onConfigurationChanged then swaps the button icon.
            fullscreenHelper.toggleFullscreen(this)
        }

        purePlayerView.setControlDispatcher(object : DefaultControlDispatcher() {
            override fun dispatchSetPlayWhenReady(player: Player, playWhenReady: Boolean): Boolean {
                return when {
                    // In the idle state a play or pause press resumes through the presenter
                    // instead of changing playWhenReady; returning true reports the call as
                    // handled.
                    player.playbackState == Player.STATE_IDLE -> {
                        // 空闲状态
                        playerController?.resume()
                        true
                    }
                    // A play request on a remote URL while PlayerConfig is enabled opens the
                    // dialog and keeps playback paused; otherwise the default dispatch runs.
                    playWhenReady -> {
                        // 播放前
                        if (showMobileDataDialog(true)) {
                            // 显示对话框
                            playerController?.pause()
                            true
                        } else {
                            // 无对话提示
                            super.dispatchSetPlayWhenReady(player, playWhenReady)
                        }
                    }
                    else -> {
                        super.dispatchSetPlayWhenReady(player, playWhenReady)
                    }
                }
            }
        })

        purePlayerView.requestFocus()
        startPlayback(videoUrl)
    }

    private fun startPlayback(url: String) {
        val playerItems = arrayListOf<PlayerConfig.PlayerItem>().apply {
            var item = PlayerConfig.PlayerItem(url, "高清")
            add(item)
        }
        // The controller never appears by itself and hides 3000 ms after it is shown.
        purePlayerView.controllerAutoShow = false
        purePlayerView.controllerShowTimeoutMs = 3000
        // The presenter and its callback are built only on the first call; later calls reuse them.
        if (playerController == null) {
            val config = PlayerConfig.Builder(playerItems)
                .useController(true)
                .autoPlay(true)
                .clipped(false)
                .build()
            playerController = VideoPresenter(config, purePlayerView, this)
            playerController?.setCallback(playerListener)
        }
        playerController?.play()
        // Playback starts first and is then paused at once if the dialog opens; confirming the
        // dialog resumes it, because resumePlayback is true.
        if (showMobileDataDialog(true)) {
            // 移动网络下, 显示对话框
            playerController?.pause()
        }
    }

    @Suppress("ControlFlowWithEmptyBody")
    private fun readVideoSize(url: String) {
        var width = 0
        var height = 0
        // If any step fails, width and height fall back to 0. A missing metadata value makes
        // parseInt throw NumberFormatException, which the general catch logs. Width is parsed
        // before height, so a bad height still leaves height at 0.
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(url)
            var heightString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            var widthString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            width = Integer.parseInt(widthString)
            height = Integer.parseInt(heightString)
        } catch (e: IllegalStateException) {
            // can not determine
        } catch (e: Exception) {
            // other exception
            LogUtils.debug("", e.message)
        } finally {
            // The retriever is released on every path, success or failure.
            retriever.release()
        }

        // 1920x1080 gives true, and 1080x1920 gives false. A failed read leaves 0x0, which also
        // gives false.
        landscape = width > 0 && height > 0 && width > height
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Reads the current resources configuration, then sets the button icon and the presenter's
        // fullscreen mode to match it.
        val isLandScape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        if (isLandScape) {
            purePlayerView.findViewById<ImageView>(R.id.fullscreenTv).setImageResource(R.drawable.vyg__video_icon_exitfullscreen)
        } else {
            purePlayerView.findViewById<ImageView>(R.id.fullscreenTv).setImageResource(R.drawable.vyg__video_icon_fullscreen)
        }
        playerController?.setFullscreen(isLandScape)
    }

    private var orientationSensor: MediaPlayer2? = null

    private var wasPlaying: Boolean = false
    // True only when playWhenReady is set and the player is buffering or ready. A paused, idle or
    // ended player gives false, and a null player leaves the previous value.
    private fun updatePlaybackState() {
        val player = purePlayerView.player
        player?.let {
            val playWhenReady = it.playWhenReady
            val playbackState = it.playbackState
            wasPlaying = playWhenReady && (playbackState == Player.STATE_BUFFERING || playbackState == Player.STATE_READY)
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-applies the decor-view bits that match the stored fullscreen state.
        fullscreenHelper.applySystemUiVisibility(window)

        if (wasPlaying) {
            playerController?.resume()
        }

        orientationSensor?.enable(orientationListener)
    }

    override fun onPause() {
        super.onPause()
        // The state is captured before the presenter is paused, so it records what was happening
        // when the user left.
        updatePlaybackState()
        playerController?.pause()
        orientationSensor?.disable()
    }

    override fun finish() {
        // While fullscreen, both the back icon and any other finish call only leave fullscreen; a
        // second call closes the activity.
        if (fullscreenHelper.isFullscreen) {
            fullscreenHelper.toggleFullscreen(this)
        } else {
            super.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        NetworkChangeManager.removeListener(this)
        playerController?.release()
    }

    override fun onNetStatusChanged(before: NetworkChangeManager.NetStatus, now: NetworkChangeManager.NetStatus) {
        // Only a change from WIFI to MOBILE acts; every other change is ignored.
        if (before == NetworkChangeManager.NetStatus.WIFI && now == NetworkChangeManager.NetStatus.MOBILE) {
            // wifi -> mobile, pause 播放, 并显示流量提示对话框
            if (showMobileDataDialog(true)) {
                playerController?.pause()
            }
        }
    }

    private var loadingShown: Boolean = false
    // loadingShown lets the loading layout appear at most once per load. For example, buffering
    // shows it, playing hides it, and a second buffering hides it again because loadingShown is
    // already true. The retry in showError resets the flag.
    private fun setLoadingVisible(visible: Boolean) {
        tv_loading_tip.visibility = View.GONE
        if (!loadingShown && visible) {
            base_layout_loading.visibility = View.VISIBLE
            loadingShown = true
        } else {
            base_layout_loading.visibility = View.GONE
        }
    }

    private val playerListener = object : EmptyPlayerCallback() {
        override fun onBuffering() {
            setLoadingVisible(true)
        }

        override fun onPlaying() {
            setLoadingVisible(false)
        }

        override fun onEnded() {
            purePlayerView.hideController()
        }

        override fun onError(error: Throwable?) {
            showError()
        }
    }

    private fun showError() {
        // 出错提示, 重新加载
        setLoadingVisible(false)
        purePlayerView.visibility = View.GONE
        errorLayout.visibility = View.VISIBLE
        // Retry resets loadingShown so the loading layout can appear again, and it calls play
        // rather than resume.
        errorReloadTv.setOnClickListener {
            loadingShown = false
            errorLayout.visibility = View.GONE
            purePlayerView.visibility = View.VISIBLE
            playerController?.play()
        }
    }

    private var mobileDataDialog: CommonDialog? = null

    // Returns true whenever the URL is remote and PlayerConfig is enabled, even when the dialog is
    // already open, and callers pause on true. Local files never prompt. The dialog is built once,
    // so its listener keeps the resumePlayback value from the first call.
    private fun showMobileDataDialog(resumePlayback: Boolean): Boolean {
        val innerShown = UriUtils.isNetworkUrl(videoUrl) && PlayerConfig.isEnabled()
        if (innerShown) {
            if (mobileDataDialog == null) {
                mobileDataDialog = CommonDialog(this, CommonDialog.Params("当前为非wifi环境, 播放需要消耗流量, 是否继续", "取消", "确认", object : CommonDialog.ButtonListener() {
                    // Confirming hides loading and calls PlayerConfig.disable() before resuming or
                    // starting playback.
                    override fun onRightClick() {
                        setLoadingVisible(false)
                        PlayerConfig.disable()
                        if (resumePlayback) {
                            playerController?.resume()
                        } else {
                            playerController?.play()
                        }
                    }

                    override fun onLeftClick() {
                        setLoadingVisible(false)
                    }
                }))
            }
            // An open dialog is not shown a second time.
            if (!mobileDataDialog!!.isShowing) {
                mobileDataDialog!!.show()
            }
        }
        return innerShown
    }

    companion object {
        /**
         * An empty URL only shows a toast. Otherwise the activity is launched through Navigator
         * with the context from CallalinConfig.
         */
        fun start(url: String?) {
            // 使用直接Xml定义的播放器
            if (StringUtils.isEmpty(url)) {
                ToastUtils.showToast("视频地址为空~")
                return
            }

            val intent = Intent(CallalinConfig.getContext(), VideoSimplePlayerActivity::class.java)
            intent.putExtra("key_url", url)
            Navigator.startIntent(intent)
        }
    }
}
