/*
 * Uploads a video file and returns its remote url. Files over 30 MB go up as resumable 5 MB parts;
 * smaller files use a single-request helper. Resume state lives in VygUploadDao records keyed by
 * localId and type: the server's key and uploadId, the part tags returned so far, and finally the
 * merged url. upload reads each part with readPartBytes and sends it through uploadPart, passing
 * itself as the progress callback. It stores each returned tag, then asks the server to merge the
 * parts. onProgress turns per-part byte counts into whole-file progress using currentPartNumber,
 * which upload sets before each part.
 */
package cn.callalin.android.voyager.lib.framework.upload.video

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.http.callback.Callback
import cn.callalin.android.core.utils.IOUtils
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.framework.db.dao.VygUploadDao
import cn.callalin.android.voyager.lib.framework.model.VygUpload
import cn.callalin.android.voyager.lib.framework.upload.UploadHelper
import com.alibaba.fastjson.JSON
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import kotlin.math.ceil

/**
 * 视频分片上传
 * <pre>
 * 分片上传逻辑
 * 1、判断文件大小（小于等于阈值则使用普通上传方式。），如果需要分片，则计算分片数量。
 * 2、从本地找到该文件的待上传记录，如果不存在，则向服务端请求分片上传的参数（key、uploadId），并将该次任务存入本地；如果存在，则从已经完成的分片之后继续
 * 3、开始循环读取分片数据，上传
 * 4、请求服务端，合并所有文件，得到视频的远程路径
 * </pre>
 **/
class MultiVideoUploader : Callback {

    private val TAG = "MultiVideoUploader"

    private val videoUploadApi = VideoUploadApi()
    private var progressListener: Callback? = null
    private var fileSize: Long = 0
    /**
     * 1-based number of the part being sent; onProgress reads it to offset per-part counts.
     */
    private var currentPartNumber: Int = 0

    /**
     * Returns null when the file is missing, not a regular file or empty. API, parsing and read
     * exceptions propagate, and parts already stored stay recorded, so a later call with the same
     * localId and type resumes after them.
     */
    @Throws(ApiException::class, HttpException::class, InternalException::class, IOException::class)
    fun upload(localId: Long, type: Int, file: File, callback: Callback?): String? {
        var url: String? = null
        progressListener = callback
        fileSize = getFileLength(file)
        if (fileSize <= 0) {
            return url
        }

        // 超过 30MB 的视频分片上传
        if (fileSize > 31457280L) {
            // A stored record means an earlier call already obtained an uploadId; a stored url
            // means that call also finished the merge.
            var upload = VygUploadDao.find(localId, type)
            // 视频已经上传成功
            if (StringUtils.isNotEmpty(upload?.url)) {
                url = upload?.url
            } else {
                // 视频开启分片上传，每片 5MB
                val partSize = 5242880
                // Example: a 31,457,281-byte file gives 31457281 / 5242880 just above 6, rounded
                // up to 7 parts, the last holding 1 byte.
                val partTotal = ceil(fileSize.toDouble().div(partSize)).toInt()
                // 视频分片上传尚未开始、首次上传
                if (upload == null) {
                    val result = videoUploadApi.initMultipartUpload(fileSize)
                    upload = VygUpload().apply {
                        this.localId = localId
                        this.type = type
                        this.key = result.key
                        this.uploadId = result.uploadId
                    }
                    VygUploadDao.insert(upload)
                }

                upload.let {
                    // Parts are appended in increasing order, so the last stored tag holds the
                    // highest finished part number; with none stored the loop starts at part 1.
                    val lastPartNumber = upload.parts?.lastOrNull()?.partNumber ?: 0
                    var currentPartNumber = lastPartNumber.plus(1)
                    // When every part is already stored, the loop is skipped and only the merge
                    // runs.
                    if (currentPartNumber <= partTotal) {
                        while (true) {
                            // A null read (start offset at or past end of file) skips sending this
                            // number, but the loop still continues to partTotal.
                            val partBytes = readPartBytes(currentPartNumber, file)
                            partBytes?.let {
                                // The loop variable shadows the field, so the value is copied
                                // explicitly for onProgress.
                                this.currentPartNumber = currentPartNumber
                                val data = videoUploadApi.uploadPart(partBytes, upload.uploadId, upload.key, currentPartNumber, this)
                                val jsonObject = JSON.parseObject(data)
                                // The response's data value is re-serialized and parsed as a
                                // PartETag; a null result throws IOException naming the part.
                                val partETag = JSON.parseObject(JSON.toJSONString(jsonObject?.get("data")), PartETag::class.java)
                                    ?: throw IOException("Part $currentPartNumber upload returned no data")
                                partETag.let {
                                    if (upload.parts == null) {
                                        upload.parts = mutableListOf()
                                    }
                                    upload.parts.add(partETag)
                                    // Saving after each part means an interruption loses at most
                                    // the part in flight.
                                    VygUploadDao.saveParts(upload)
                                }
                            }

                            // 已经完成上传的最后一个分块
                            if (currentPartNumber == partTotal) {
                                break
                            } else {
                                currentPartNumber++
                            }
                        }
                    }

                    // Sends every stored tag, including those from earlier runs. The saved url
                    // makes a repeat call return early at the url check.
                    val completeMultipartUpload = videoUploadApi.completeMultipartUpload(upload.uploadId, upload.key, upload.parts)
                    upload.url = completeMultipartUpload
                    url = completeMultipartUpload
                    VygUploadDao.saveUrl(upload)
                }
            }
        } else {
            // 普通上传
            url = UploadHelper.uploadVideo(file, callback).url
        }

        return url
    }

    override fun onProgress(bytes: Long, contentLength: Long, done: Boolean) {
        // Adds the size of all earlier parts to the bytes sent in the current part. Example:
        // during part 3 with 1,000 bytes sent, total = 2 × 5,242,880 + 1,000 = 10,486,760. done
        // becomes true only on the last part's final byte.
        val total = (currentPartNumber.minus(1).toLong() * 5242880).plus(bytes)
        progressListener?.onProgress(total, fileSize, total == fileSize)
    }

    /**
     * 读取分片数据：每读满分片的大小数据则返回一次
     */
    private fun readPartBytes(partNumber: Int, file: File): ByteArray? {
        val partSize = 5242880
        var partBytes: ByteArray? = null
        // Buffer sized to one full part; a shorter final part gets a trimmed copy instead.
        val readPartBytes = ByteArray(partSize)
        var raf: RandomAccessFile? = null
        try {
            raf = RandomAccessFile(file, "r")
            // Part n starts at (n - 1) × 5,242,880 bytes.
            val startIndex = (partNumber - 1).toLong().times(partSize)
            raf.seek(startIndex)

            val len = raf.read(readPartBytes)
            // -1 means nothing was left to read at this offset, so null is returned.
            if (len != -1) {
                partBytes =
                    if (len == partSize) {
                        readPartBytes
                    } else {
                        readPartBytes.copyOf(len)
                    }
            }
        } catch (e: IOException) {
            LogUtils.error(TAG, e.toString())
            // Logged and rethrown so upload sees the failure; finally closes the file either way.
            throw e
        } finally {
            IOUtils.closeQuietly(raf)
        }
        return partBytes
    }

    /**
     * Missing paths and directories count as length 0, which makes upload return null.
     */
    private fun getFileLength(file: File): Long =
        if (!file.exists() || !file.isFile) 0 else file.length()
}
