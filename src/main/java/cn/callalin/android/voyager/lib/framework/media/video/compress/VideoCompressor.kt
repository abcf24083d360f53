/*
 * Shrinks a local video so its bitrate and longer side stay within fixed caps, and writes the
 * result to a timestamped file in the temp directory. compress reads size, bitrate and dimensions
 * through RouteMediaHelper and asks needsCompression whether any cap is exceeded. If so, it clamps
 * the bitrate, scales the dimensions and reads the source frame rate with MediaExtractor. It then
 * hands everything to the hw VideoProcessor builder. Every path that produces no compressed file
 * returns an empty string.
 */
package cn.callalin.android.voyager.lib.framework.media.video.compress

import android.media.MediaExtractor
import android.media.MediaFormat

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.FileUtils2
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.business.route.RouteMediaHelper
import cn.callalin.android.voyager.lib.framework.route.VoyagerDirs

import com.hw.videoprocessor.VideoProcessor

import java.io.File

/**
 * 默认实现了 视频压缩
 */
object VideoCompressor {

    @JvmStatic
    fun compress(url: String): String {
        // A missing or empty path gives an empty string before any output name is built.
        if (StringUtils.isEmpty(url) || !File(url).exists()) {
            return ""
        }
        val original = File(url)
        val resultFile = buildOutputFile(original)
        // Any exception during processing deletes the partial output and yields an empty string.
        try {
            if (resultFile.exists()) {
                // clean up
                FileUtils2.deleteFile(resultFile)
            }

            val videoMeta = RouteMediaHelper.getVideoMeta(url)
            if (videoMeta == null) {
                return ""
            }

            var bitrate = videoMeta.bitrate
            var targetVideoWidth = videoMeta.width
            var targetVideoHeight = videoMeta.height
            // If the file is 1 MB or smaller, or no cap is exceeded, nothing is written and the
            // method falls through to return an empty string.
            if (needsCompression(original.length(), bitrate, targetVideoWidth, targetVideoHeight)) {
                var targetFrameRate = readFrameRate(url)

                // 高于阈值的降低至阈值
                if (bitrate > 4194304) {
                    bitrate = 4194304
                }
                // For landscape input, the width is scaled to 1280 and the aspect ratio is kept
                // with integer division, e.g. 1920x1080 becomes 1280x720. Square frames match
                // neither branch and keep their size.
                if (targetVideoWidth > targetVideoHeight && targetVideoWidth > 1280) { // 横屏
                    targetVideoHeight = 1280 * targetVideoHeight / targetVideoWidth
                    targetVideoWidth = 1280
                } else if (targetVideoHeight > targetVideoWidth && targetVideoHeight > 1280) {
                    val newWidth = 1280 * targetVideoWidth / targetVideoHeight
                    // For portrait input, the height usually becomes 1280, e.g. 720x1600 gives
                    // newWidth 576, fails both tests and ends as 576x1280. Only when the scaled
                    // width would drop to 719 or less while the source width is at least 721 is
                    // the width pinned to 720 instead, e.g. 800x3000 becomes 720x2700.
                    if (newWidth + 1 > 720) {
                        targetVideoHeight = 1280
                        targetVideoWidth = newWidth
                    } else if (targetVideoWidth - 1 >= 720) {
                        targetVideoHeight = targetVideoHeight * 720 / targetVideoWidth
                        targetVideoWidth = 720
                    } else {
                        targetVideoHeight = 1280
                        targetVideoWidth = newWidth
                    }
                }

                val context = CallalinConfig.getContext()
                var startTime = System.currentTimeMillis()

                val processor = VideoProcessor.processor(context)
                        .input(url)
                        .output(resultFile.absolutePath)
                        .outWidth(targetVideoWidth)
                        .outHeight(targetVideoHeight)
                        .bitrate(bitrate)
                // Zero means readFrameRate found no rate, so no frame rate is set on the builder.
                if (targetFrameRate > 0) {
                    processor.frameRate(targetFrameRate)
                }
                VideoProcessor.process(context, processor)

                var endTime = System.currentTimeMillis()
                LogUtils.e("VideoCompress", "compress complete: output=" + resultFile.absolutePath +
                        ", scale={$targetVideoWidth / $targetVideoHeight}" +
                        ", time:" + (endTime - startTime))
                return resultFile.absolutePath
            }
        } catch (e: Exception) {
            // clean up
            FileUtils2.deleteFile(resultFile)
            LogUtils.e("VideoCompress", e.message)
        }
        return ""
    }

    /**
     * 判断视频是否需要执行压缩动作。
     */
    private fun needsCompression(fileSizeInBytes: Long, videoBitrate: Int,
                                 videoWidth: Int, videoHeight: Int): Boolean {
        // 1024 * 1024 bytes is 1 MB; 4194304 equals 4 * 1024 * 1024 and matches the bitrate cap
        // applied in compress.
        return fileSizeInBytes > 1024 * 1024 && // size > 1M
                (videoBitrate > 4194304 ||
                        videoWidth > 1280 ||
                        videoHeight > 1280)
    }

    /**
     * Returns the rate of the last video track that declares one, or 0 if none does or the source
     * cannot be opened. An exception on any track stops the scan, and the extractor is released in
     * every case.
     */
    private fun readFrameRate(url: String): Int {
        var videoFrameRate = 0
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(url)
            val numTracks = extractor.trackCount
            for (i in 0 until numTracks) {
                try {
                    val format = extractor.getTrackFormat(i)
                    val mime = format.getString(MediaFormat.KEY_MIME)
                    if (mime.startsWith("video/")) {
                        // 帧率
                        if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                            videoFrameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE)
                        }
                    }
                } catch (e: Exception) {
                    LogUtils.e("VideoCompress", e.message)
                    break
                }
            }
        } catch (e: Exception) {
            LogUtils.e("VideoCompress", e.message)
        } finally {
            extractor.release()
        }
        return videoFrameRate
    }

    /**
     * Inserts a dash and the current milliseconds before the first dot, e.g. a.b.mp4 becomes
     * a-<ms>.b.mp4; names without a dot get the suffix appended.
     */
    private fun buildOutputFile(original: File): File {
        val newName =
                if (original.name.indexOf(".") > -1) {
                    original.name.replaceRange(original.name.indexOf("."),
                            original.name.indexOf(".") + 1,
                            "-" + System.currentTimeMillis() + ".")
                } else {
                    original.name + "-" + System.currentTimeMillis()
                }
        return File(VoyagerDirs.getTempDir(), newName)
    }
}
