/*
 * Records the screen into a temporary MPEG-4 file and then muxes that video with a music track
 * from the app assets into a final .mp4 in the same directory. startRecording asks for storage
 * permission and screen-capture consent, prepares a MediaRecorder, then mirrors the screen into
 * the recorder's surface through a VirtualDisplay. After that, either mixMusic finishes the
 * recording on a background task or cancelRecording throws it away. mediaRecorder, virtualDisplay
 * and outputFile are shared by these steps, and outputFile being non-null marks a prepared
 * recording that has not yet been saved or cancelled. Progress is reported through RecordCallback.
 */
package cn.callalin.android.voyager.lib.business.route.share

import android.app.Activity
import android.content.Context
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.media.MediaRecorder
import android.media.projection.MediaProjectionManager
import android.util.DisplayMetrics
import cn.callalin.android.core.result.ActivityResultHelper
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.permission.model.PermissionsResult
import cn.callalin.android.core.permission.callback.PermissionCallback
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.core.utils.PermissionUtils
import cn.callalin.android.voyager.lib.business.ucenter.profile.clip.PhotoHelper
import cn.callalin.android.voyager.lib.framework.route.VoyagerDirs
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer

/**
 * Each instance handles one capture at a time, because recorder, display and temp file are single
 * fields; saveName sets the base name of both the .tmp and the .mp4 file.
 */
class ScreenRecorder(val activity: Activity,
                     val listener: RecordCallback?,
                     private val saveName: String) {
    private val tag = "ScreenRecorder"
    private val requestCode = 1000

    private var mediaRecorder: MediaRecorder? = null
    private var virtualDisplay: VirtualDisplay? = null

    /**
     * The safe cast can yield null, which is then force-unwrapped when the capture intent is
     * created.
     */
    private val projectionManager = activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as? MediaProjectionManager
    /**
     * Real metrics include system bars, so the virtual display and the encoded video both use the
     * full physical screen size.
     */
    private val displayMetrics = DisplayMetrics()
    private val screenWidth: Int
    private val screenHeight: Int
    /**
     * 6 * 1024 * 1024 = 6,291,456 bits per second for the H.264 encoder.
     */
    private val bitRate = 6 * 1024 * 1024
    private val frameRate = 60
    /**
     * Set by prepareRecorder, cleared on a failed prepare, on cancel and after saving;
     * hasOutputFile reports this state.
     */
    private var outputFile: File? = null

    var autoDelete = true // 为true时，保存后通知媒体库扫描生成的视频

    init {
        activity.windowManager.defaultDisplay.getRealMetrics(displayMetrics)
        screenWidth = displayMetrics.widthPixels
        screenHeight = displayMetrics.heightPixels
    }

    /**
     * Flow is permission, then onPrepare, then the consent activity, then prepareRecorder, then a
     * 300 ms delayed start.
     */
    fun startRecording() {
        PermissionUtils.requestPermissions(activity, PermissionCallback { result: PermissionsResult ->
            if (result.grantedAll) {
                listener?.onPrepare()
                ActivityResultHelper.from(activity).startActivityForResult(projectionManager!!.createScreenCaptureIntent(), requestCode) { requestCode, resultCode, data ->
                    if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK && prepareRecorder()) {
                        ToastUtils.postDelayed(Runnable {
                            // The recorder is started only if the activity is still alive when the
                            // delay ends.
                            if (activity.isDestroyed) return@Runnable
                            // The projection mirrors the screen into the recorder's input surface,
                            // so frames reach the encoder without copying.
                            virtualDisplay = projectionManager.getMediaProjection(resultCode, data).createVirtualDisplay("ScreenCapture", screenWidth, screenHeight,
                                                                                                                           displayMetrics.densityDpi,
                                                                                                                           DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                                                                                                                           mediaRecorder?.surface,
                                                                                                                           null, null)
                            // Started only after the display is attached, so the recorder has a
                            // source from its first frame.
                            mediaRecorder?.start()
                            listener?.onRecordStarted()
                        }, 300)
                    } else {
                        // Any refusal, code mismatch or failed prepare ends here with no recording
                        // running.
                        listener?.onCancelled()
                    }
                }
            } else {
                // A denied permission only shows a toast; the listener gets no callback.
                cn.callalin.android.voyager.lib.util.ToastUtils.showToast("录屏需要写存储权限")
            }
        }, "android.permission.WRITE_EXTERNAL_STORAGE")
    }

    /**
     * The toast is shown only when a prepared recording existed, so calling this twice warns once.
     */
    fun cancelRecording() {
        releaseRecorder()
        if (outputFile != null) {
            cn.callalin.android.voyager.lib.util.ToastUtils.showToast("视频保存失败")
        }
        outputFile?.delete()
        outputFile = null
    }

    fun mixMusic(musicName: String,
                 showSavedToast: Boolean = true) {
        // The recorder is stopped on the calling thread before the task runs, so the temp file is
        // finalized before it is read.
        releaseRecorder()
        CallalinConfig.executeTask { mixBackgroundMusic(musicName, showSavedToast) }
    }

    fun hasOutputFile(): Boolean {
        return outputFile != null
    }

    private fun mixBackgroundMusic(musicName: String,
                                   showSavedToast: Boolean) {
        // The final file sits beside the .tmp file, with the same base name and an .mp4 suffix.
        val mixedFile = File(VoyagerDirs.getPublicMarsRouteDir(), "$saveName.mp4")
        if (mixedFile.exists()) {
            mixedFile.delete()
            // Scanning the deleted path lets the media library drop its old entry.
            PhotoHelper.scanMediaFile(mixedFile)
        }
        try {
            mixedFile.createNewFile()
            // A null outputFile throws here and is handled by the catch block like any other
            // failure.
            val videoExtractor = MediaExtractor().apply { setDataSource(outputFile!!.absolutePath) }
            val assets = CallalinConfig.getContext().assets
            val fileDescriptor = assets.openFd(musicName)
            val musicExtractor = MediaExtractor().apply { setDataSource(fileDescriptor.fileDescriptor, fileDescriptor.startOffset, fileDescriptor.length) }
            val mixer = MediaMuxer(mixedFile.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            // 读取视频时间戳参考视频格式
            videoExtractor.selectTrack(0)
            val videoFormat = videoExtractor.getTrackFormat(0)
            val videoTrackIndex = mixer.addTrack(videoFormat)

            musicExtractor.selectTrack(0)
            val audioFormat = musicExtractor.getTrackFormat(0)
            val audioTrackIndex = mixer.addTrack(audioFormat)

            var videoEnd = false
            var audioEnd = false
            var videoCount = 0
            var audioCount = 0
            val videoBuffer = ByteBuffer.allocate(1000 * 1024)
            val audioBuffer = ByteBuffer.allocate(1000 * 1024)
            val videoBufferInfo = MediaCodec.BufferInfo()
            val audioBufferInfo = MediaCodec.BufferInfo()
            videoExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
            musicExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
            mixer.start()
            // This local value is a frame interval in microseconds, not a rate: at 60 fps,
            // 1,000,000 / 60 = 16,666.
            val frameRate = 1000000 / videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE)
            while (!videoEnd) {
                videoBufferInfo.offset = 100
                videoBufferInfo.size = videoExtractor.readSampleData(videoBuffer, 100)
                // A negative size from readSampleData marks the end of the video stream.
                if (videoBufferInfo.size < 0) {
                    videoEnd = true
                    videoBufferInfo.size = 0
                } else {
                    // Timestamps are synthesized rather than read, so the first frame gets 16,666,
                    // the second 33,332, and so on at 60 fps.
                    videoBufferInfo.presentationTimeUs += frameRate
                    videoBufferInfo.flags = videoExtractor.sampleFlags
                    mixer.writeSampleData(videoTrackIndex, videoBuffer, videoBufferInfo)
                    videoExtractor.advance()
                    videoCount++
                }
            }

            // The whole music track is copied, using its own timestamps, after all video samples
            // are written.
            while (!audioEnd) {
                audioCount++
                audioBufferInfo.offset = 100
                audioBufferInfo.size = musicExtractor.readSampleData(audioBuffer, 100)
                if (audioBufferInfo.size < 0) {
                    audioEnd = true
                    audioBufferInfo.size = 0
                } else {
                    audioBufferInfo.presentationTimeUs = musicExtractor.sampleTime
                    audioBufferInfo.flags = musicExtractor.sampleFlags
                    mixer.writeSampleData(audioTrackIndex, audioBuffer, audioBufferInfo)
                    musicExtractor.advance()
                }
            }

            mixer.stop()
            mixer.release()
            videoExtractor.release()
            musicExtractor.release()
            fileDescriptor.close()

            // 删除视频
            outputFile?.delete()
        } catch (e: Exception) {
            LogUtils.e(tag, "Mixer Error:" + e.message)
            // 保存没有背景音乐的视频
            outputFile?.renameTo(mixedFile)
        } finally {
            // Runs on success and on failure; outputFile is still set here because deleting the
            // file does not clear the field.
            ToastUtils.post(Runnable {
                if (activity.isDestroyed) return@Runnable
                if (outputFile != null) {
                    if (autoDelete) {
                        PhotoHelper.scanMediaFile(mixedFile)
                    }
                    if (showSavedToast) {
                        cn.callalin.android.voyager.lib.util.ToastUtils.showToast("已保存到相册")
                    }
                }
                // Reports the .mp4 path in both cases, then clears outputFile so hasOutputFile
                // returns false.
                listener?.onRecordSaved(mixedFile.absolutePath)
                outputFile = null
            })
        }
    }

    private fun releaseRecorder() {
        // MediaRecorder.stop throws when no valid data was recorded; catching it lets the release
        // steps below still run.
        try {
            mediaRecorder?.stop()
        } catch (e: Exception) {
            LogUtils.e(tag, e.toString())
        }
        mediaRecorder?.release()
        // Nulling both fields makes repeated calls harmless.
        mediaRecorder = null
        virtualDisplay?.release()
        virtualDisplay = null
    }

    private fun prepareRecorder(): Boolean {
        // The .tmp file receives the raw capture until mixBackgroundMusic turns it into the .mp4.
        outputFile = File(VoyagerDirs.getPublicMarsRouteDir(), "$saveName.tmp")
        if (outputFile!!.exists()) {
            outputFile!!.delete()
        }
        mediaRecorder = MediaRecorder()
        // MediaRecorder needs this order: source, then output format, then file, size, encoder and
        // rates, and prepare last.
        mediaRecorder?.setVideoSource(MediaRecorder.VideoSource.SURFACE)
        mediaRecorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mediaRecorder?.setOutputFile(outputFile!!.absolutePath)
        mediaRecorder?.setVideoSize(screenWidth, screenHeight)
        mediaRecorder?.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
        mediaRecorder?.setVideoEncodingBitRate(bitRate)
        mediaRecorder?.setVideoFrameRate(frameRate)
        try {
            mediaRecorder?.prepare()
        } catch (e: IOException) {
            // A failed prepare releases the recorder and drops the file, and the caller reports
            // the recording as cancelled instead of starting it.
            LogUtils.e(tag, e.toString())
            mediaRecorder?.release()
            mediaRecorder = null
            outputFile = null
            return false
        }
        return true
    }

    /**
     * onPrepare fires after permission is granted and before the consent screen; onCancelled fires
     * when consent or prepare fails; onRecordSaved receives the final file path.
     */
    interface RecordCallback {

        fun onPrepare()

        fun onRecordStarted()

        fun onRecordSaved(path: String?)

        fun onCancelled()
    }
}
