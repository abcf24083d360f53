/*
 * Forwards compress to VideoCompressor and offers compressWithScale, which crops the input with
 * EpVideo and writes it to the output path through EpEditor, reporting to the given listener.
 */
package cn.callalin.android.voyager.lib.framework.media.video.compress

import VideoHandle.EpEditor
import VideoHandle.EpVideo
import VideoHandle.OnEditorListener

/**
 * 视频处理器
 */
object VideoProcessor {

    @JvmStatic
    fun compress(url: String): String {
        // Returns an empty string whenever VideoCompressor produces no file.
        return VideoCompressor.compress(url)
    }

    /**
     * 根据尺寸进行压缩
     */
    @JvmStatic
    fun compressWithScale(input: String, output: String, targetWidth: Float, targetHeight: Float,
                          outWidth: Float, outputHeight: Float, listener: OnEditorListener) {
        val inputs = EpVideo(input)
        inputs.crop(targetWidth, targetHeight, outWidth, outputHeight)
        val cmd = EpEditor.OutputOption(output)
        EpEditor.exec(inputs, cmd, listener)
    }
}
