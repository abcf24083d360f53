/*
 * OkHttp request body that writes an in-memory byte array and can report upload progress. When a
 * callback is given, writeTo wraps the sink in a CountingSink. That sink forwards each write, then
 * reports the cumulative bytes written against contentLength. Without a callback, the bytes go
 * straight to the given sink.
 */
package cn.callalin.android.voyager.lib.framework.upload.video

import cn.callalin.android.core.http.callback.Callback
import java.io.ByteArrayInputStream
import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio
import okio.Sink

class ProgressRequestBody(
    private val contentType: MediaType?,
    private val content: ByteArray,
    val progressListener: Callback?
) : RequestBody() {

    override fun contentType(): MediaType? {
        return contentType
    }

    @Throws(IOException::class)
    override fun contentLength(): Long {
        return content.size.toLong()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        var mSink = sink
        if (null != progressListener) {
            // A new CountingSink is made on each writeTo call, so a repeated write restarts the
            // count at zero.
            mSink = Okio.buffer(CountingSink(sink))
        }
        mSink.writeAll(Okio.source(ByteArrayInputStream(content)))
        // Flush pushes bytes still held in the wrapping buffer through to the delegate sink.
        mSink.flush()
    }

    private inner class CountingSink(delegate: Sink) : ForwardingSink(delegate) {
        private var bytesWritten: Long = 0
        private var totalLength: Long = 0

        @Throws(IOException::class)
        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)
            // contentLength is read once on the first write and cached; it is the array size.
            if (totalLength == 0L) {
                totalLength = contentLength()
            }
            bytesWritten += byteCount
            // done is true when the running count equals the array size.
            progressListener?.onProgress(bytesWritten, totalLength, bytesWritten == totalLength)
        }
    }

    companion object {
        /**
         * 构建一个请求体
         * @param contentType  目标文件类型
         * @param data         目标文件数据
         * @param callback     进度回调接口
         */
        fun create(
            contentType: MediaType?,
            data: ByteArray,
            callback: Callback?
        ): RequestBody =
            ProgressRequestBody(contentType, data, callback)
    }
}
