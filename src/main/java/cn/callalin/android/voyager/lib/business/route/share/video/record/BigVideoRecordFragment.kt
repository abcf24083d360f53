/*
 * A full-screen page that plays a route animation and trace playback while the screen is recorded,
 * then crops the recording to the content area and saves it to the gallery. loadData binds the
 * holder's data and clicks the play button itself, which starts recording through ScreenRecorder.
 * The recorder's callbacks then start the composer and the trace, and hide the buttons. When the
 * trace view reports play and an output file exists, music is mixed in. The saved file is cropped
 * by VideoProcessor, and in share mode it is passed on to moment publishing.
 */
package cn.callalin.android.voyager.lib.business.route.share.video.record

import VideoHandle.OnEditorListener
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import cn.callalin.android.core.utils.FileHelper
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.core.utils.DeviceUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity
import cn.callalin.android.voyager.lib.base.fragment.BaseLayoutFragment
import cn.callalin.android.voyager.lib.business.album.model.RichVideo
import cn.callalin.android.voyager.lib.business.album.viewmodel.RichVideoViewModel
import cn.callalin.android.voyager.lib.business.moment.publish.PublishMomentFragment
import cn.callalin.android.voyager.lib.business.route.share.ScreenRecorder
import cn.callalin.android.voyager.lib.business.route.share.video.RouteVideoShareAnimator
import cn.callalin.android.voyager.lib.business.route.share.video.VideoPlaybackListener
import cn.callalin.android.voyager.lib.business.ucenter.profile.clip.PhotoHelper
import cn.callalin.android.voyager.lib.framework.media.video.compress.VideoProcessor
import cn.callalin.android.voyager.lib.util.MD5Utils
import cn.callalin.android.voyager.lib.util.StatusBarHelper
import cn.callalin.android.voyager.lib.util.ToastUtils
import kotlinx.android.synthetic.main.vyg__fragment_big_video_record.*
import java.io.File

class BigVideoRecordFragment : BaseLayoutFragment(), ScreenRecorder.RecordCallback {

    private var videoComposer: RouteVideoShareAnimator? = null
    private var shareHelper: ScreenRecorder? = null

    /**
     * Read once from the launch arguments and false when they are missing; it decides whether a
     * finished clip is published and the page closed.
     */
    private val shareMoment: Boolean by lazy {
        arguments?.getBoolean("KEY_SHARE_MOMENT") ?: false
    }

    companion object {

        fun openPlainRecord() = openRecordPage(shareMoment = false)

        fun openShareRecord() = openRecordPage(shareMoment = true)

        private fun openRecordPage(shareMoment: Boolean) {
            // The page is not opened until the holder has a non-empty trace list; until then a
            // throttled toast is shown instead.
            if (!BigVideoDataHolder.hasTraceList()) {
                ToastUtils.showToastThrottled("__vyg_big_video_loading", "请稍候，正在加载视频大片数据")
                return
            }
            FragmentContainerActivity.launch(FragmentContainerActivity.PageParam().apply {
                extras(Bundle().apply {
                    putBoolean("KEY_SHARE_MOMENT", shareMoment)
                })
                showTitle(false)
                stateName("视频大片录制页面")
                fragmentClass(BigVideoRecordFragment::class.java.name)
            })
        }
    }

    override fun getContentLayoutId(): Int = R.layout.vyg__fragment_big_video_record

    override fun initView(view: View?) {
        // One listener serves both buttons and tells them apart by reference identity.
        val clickListener = View.OnClickListener {
            if (it === playIv) {
                startShare()
            } else if (it === iv_left_icon) {
                goBack()
            }
        }
        playIv.setOnClickListener(clickListener)
        iv_left_icon.setOnClickListener(clickListener)
        traceMiniView.listener = object : VideoPlaybackListener {

            override fun onStart() {
            }

            override fun onPlayStateChanged(play: Boolean) {
                if (isDestroyedOrDetached) {
                    return
                }
                if (play) {
                    // If playback reports play and the recorder already has an output file, music
                    // is mixed into it behind a loading dialog and both buttons stay hidden. In
                    // every other case both buttons are shown again.
                    if (shareHelper?.hasOutputFile() == true) {
                        showLoadingDialogWithText("正在生成视频")
                        shareHelper?.mixMusic(traceMiniView.musicName, false)
                        return
                    }
                }

                playIv.visibility = View.VISIBLE
                iv_left_icon.visibility = View.VISIBLE
            }
        }
        traceMiniView.initMusic(BigVideoDataHolder.saveName)
        StatusBarHelper.setStatusBarBlack(activity)
    }

    override fun loadData() {
        videoComposer = RouteVideoShareAnimator(picContainer, textContainer, leftRoot)
        val shareData = BigVideoDataHolder.shareData
        val route = BigVideoDataHolder.route
        if (shareData != null && route != null) {
            videoComposer?.bindRoute(shareData, route)
        }
        val traceList = BigVideoDataHolder.traceList
        if (traceList != null) {
            traceMiniView.setTrace(traceList, BigVideoDataHolder.clipList)
        }

        // Clicking the play button from code starts recording as soon as the data is bound,
        // without a user tap.
        runIfAlive {
            playIv.callOnClick()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the composer's pending callbacks so they do not run against the destroyed views.
        videoComposer?.cancelCallbacks()
    }

    @SuppressLint("NewApi")
    private fun startShare() {
        // The recorder is built only once per fragment and reused on later play taps. Its file
        // name is the MD5 of the current millis, so every new recorder gets a fresh name.
        if (shareHelper == null) {
            val context = activity!!
            val fileName = MD5Utils.md5(BigVideoDataHolder.videoSaveName())
            shareHelper = ScreenRecorder(context, this, fileName)
            shareHelper!!.autoDelete = false // 不自动删除保存的文件
        }
        shareHelper!!.startRecording()
    }

    override fun onPrepare() {
        if (!isDestroyedOrDetached) {
            playIv.visibility = View.GONE
        }
    }

    /**
     * When recording has really begun, the composer and trace start, with true passed to
     * startTrace.
     */
    override fun onRecordStarted() {
        if (!isDestroyedOrDetached) {
            iv_left_icon.visibility = View.GONE
            videoComposer?.start()
            traceMiniView.startTrace(true)
        }
    }

    /**
     * The animation still runs after a cancel, with startTrace(false), but a toast says the video
     * cannot be saved.
     */
    override fun onCancelled() {
        if (!isDestroyedOrDetached) {
            playIv?.visibility = View.GONE
            iv_left_icon.visibility = View.GONE
            ToastUtils.showToast("无法保存视频")
            videoComposer?.start()
            traceMiniView.startTrace(false)
        }
    }

    override fun onRecordSaved(inputVideoPath: String?) {
        if (!isDestroyedOrDetached) {
            iv_left_icon.visibility = View.VISIBLE
            // Cropping runs only when the reported path is non-empty and the file exists on disk.
            if (!StringUtils.isEmpty(inputVideoPath) && File(inputVideoPath).exists()) {
                clipVideo(inputVideoPath!!)
            }
        }
    }

    override fun showLoading() {
        super.showLoading()
        contentView.visibility = View.VISIBLE
    }

    override fun onPause() {
        super.onPause()
        // Leaving the page asks the recorder to cancel and halts both animations.
        shareHelper?.cancelRecording()
        videoComposer?.stop()
        traceMiniView.stopTrace()
    }

    private fun clipVideo(inputPath: String) {
        // The crop rectangle is contentLayout's measured size at its left/top offset. The top is
        // shifted down by the status bar height, e.g. top 100 with a 72 px bar gives startY 172.
        val srcWidth = contentLayout.measuredWidth
        val srcHeight = contentLayout.measuredHeight
        val startX = contentLayout.left
        val startY = contentLayout.top + DeviceUtils.getStatusBarHeight()

        LogUtils.e("VideoEdit", "video edit param width=$srcWidth, height=$srcHeight, startX=$startX, startY=$startY")

        // Every ".mp4" in the path is replaced, e.g. "a1b2.mp4" becomes "a1b2-crop.mp4".
        val outputPath = inputPath.replace(".mp4", "-crop.mp4")
        val startTime = System.currentTimeMillis()

        VideoProcessor
            .compressWithScale(
                inputPath,
                outputPath,
                srcWidth.toFloat(), srcHeight.toFloat(),
                startX.toFloat(), startY.toFloat(),
                object : OnEditorListener {

                    override fun onSuccess() {
                        // The raw recording is deleted even when the fragment is gone, so only the
                        // cropped file remains.
                        FileHelper.deleteFile(inputPath)
                        runIfAlive {
                            // The cropped file is scanned so it shows up in the gallery.
                            PhotoHelper.scanMediaFile(File(outputPath))
                            playIv?.visibility = View.VISIBLE
                            dismissLoadingDialog()
                            ToastUtils.showToast("已保存到相册")
                            // In share mode the cropped file goes to publishing, and the recording
                            // activity is closed afterwards.
                            if (shareMoment) { // 分享到动态
                                publishRecord(outputPath)
                                finishActivity() // 关闭录屏界面
                            }
                            LogUtils.e("VideoEdit", "clipVideo onSuccess time: ${System.currentTimeMillis() - startTime}")
                        }
                    }

                    override fun onFailure() {
                        // On failure the raw recording is also deleted, so no video is kept.
                        FileHelper.deleteFile(inputPath)
                        runIfAlive {
                            playIv?.visibility = View.VISIBLE
                            dismissLoadingDialog()
                            LogUtils.e("VideoEdit", "clipVideo onFailure")
                            ToastUtils.showToast("生成视频大片失败")
                        }
                    }

                    override fun onProgress(f: Float) {}
                })
    }

    private fun publishRecord(videoPathUrl: String) {
        val route = BigVideoDataHolder.route
        // Nothing happens when the path is empty or the holder has no route.
        if (StringUtils.isEmpty(videoPathUrl) || route == null) {
            return
        }

        // A missing file shows a toast asking the user to try again, and nothing is published.
        if (!File(videoPathUrl).exists()) {
            ToastUtils.showToast("录屏失败，再试一次吧")
            return
        }

        val richVideo = RichVideo().apply {
            url = videoPathUrl
            duration = 10L
        }
        // The video is wrapped in a view model and handed with the route to the moment publish
        // page.
        val richVideoVM = RichVideoViewModel(richVideo)
        PublishMomentFragment.launchVideoPublish(richVideoVM, route)
    }
}
