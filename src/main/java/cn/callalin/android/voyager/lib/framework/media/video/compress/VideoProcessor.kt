package cn.callalin.android.voyager.lib.framework.media.video.compress

import VideoHandle.EpEditor
import VideoHandle.c

/**
 * 视频处理器
 */
object VideoProcessor {

    @JvmStatic
    fun compress(url: String): String {
        // Returns the compressed path, or an empty string when no output was produced.
        return VideoCompressor.compress(url)
    }

    /**
     * 根据尺寸进行压缩
     */
    @JvmStatic
    fun compressWithScale(input: String, output: String, targetWidth: Float, targetHeight: Float,
                          outWidth: Float, outputHeight: Float, listener: c) {
        val inputs = VideoHandle.b(input)
        inputs.a(targetWidth, targetHeight, outWidth, outputHeight)
        val cmd = EpEditor.a_2(output)
        EpEditor.a(inputs, cmd, listener)
    }
}
