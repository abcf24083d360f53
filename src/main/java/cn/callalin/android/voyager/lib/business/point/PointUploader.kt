/*
 * Uploads one locally stored point. It fills in a missing address by reverse geocoding, then
 * uploads local media files and swaps their paths for cloud URLs. It then creates or updates the
 * point through PointApi. upload runs these steps in that order, so the point already carries
 * cloud URLs when it is persisted. Media whose local file is gone turns the point into a text
 * point with a default description. The point is changed in place, PointDao is updated along the
 * way, and the local record is deleted once the server accepts it. Upload and API exceptions are
 * passed on to the caller.
 */
package cn.callalin.android.voyager.lib.business.point

import android.text.TextUtils

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.FileUtils2
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.business.point.api.PointApi
import cn.callalin.android.voyager.lib.business.route.RouteMediaHelper
import cn.callalin.android.voyager.lib.business.search.PoiSearchHelper
import cn.callalin.android.voyager.lib.framework.db.dao.PointDao
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus
import cn.callalin.android.voyager.lib.framework.upload.UploadHelper
import cn.callalin.android.voyager.lib.util.DateUtils
import cn.callalin.android.voyager.lib.util.UriUtils

import java.io.File
import java.io.IOException

/**
 * The rid given here is placed on point only while persist runs. The point's own rid is restored
 * afterwards.
 */
class PointUploader(private val point: VygPoint, private val rid: Long) {

    private val logTag = "PointUpload"

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun upload(): Boolean {
        // An exception thrown after this step leaves media changes that were already saved through
        // PointDao in place.
        updateAddress()
        uploadMedia(point)
        return persist()
    }

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    private fun persist(): Boolean {
        var success: Boolean
        var uploadFinished = false
        // Keeps the point's own rid so it can be restored on every path out of persist.
        val old = point.rid

        try {
            point.rid = rid
            // A pid above zero is sent as an update, but only when localHighVersion is set.
            // Otherwise nothing is sent, success is true, and uploadFinished stays false, so the
            // local record is kept.
            if (point.pid > 0) {
                success = if (point.localHighVersion) {
                    PointApi().updatePoint(point).also { uploadFinished = it }
                } else {
                    true
                }
            } else {
                // The call counts as successful only when it returns a value greater than zero.
                success = PointApi().createPoint(point) > 0
                uploadFinished = success
            }

            if (uploadFinished) {
                point.localHighVersion = false
                // rid is restored before the delete, so PointDao sees the point as stored locally.
                point.rid = old
                point.uploadStatus = TaskStatus.Complete
                PointDao.getInstance().delete(point)
            }
        } finally {
            // Also restores rid when an API call throws.
            point.rid = old
        }
        return success

    }

    private fun updateAddress() {
        LogUtils.error(logTag, "updateAddress()")
        // The geocoder is called only when both city and address are empty. A null result leaves
        // both empty.
        if (TextUtils.isEmpty(point.cityName) && TextUtils.isEmpty(point.address)) {
            PoiSearchHelper.reverseGeocode(CallalinConfig.getContext(), point.lng, point.lat, false)?.let { poiAddress ->
                point.cityName = poiAddress.cityName
                point.address = poiAddress.address
            }
        }
    }

    @Throws(InternalException::class, HttpException::class, ApiException::class, IOException::class)
    private fun uploadMedia(point: VygPoint) {
        when {
            point.style == VygPoint.TYPE_PIC -> {
                // images is a comma-separated list. Entries starting with "http" are kept as they
                // are. Existing local files are uploaded, and missing files are dropped. For
                // example, a remote entry, an existing file and a missing file become the remote
                // entry followed by the new upload URL.
                val urls = point.images?.split(",")
                var uploadImages = ""
                val pathUrlPairs = mutableListOf<Pair<String, String?>>()
                urls?.forEach { path ->
                    LogUtils.error(logTag, "uploadFile() image url: $path")
                    val url = when {
                        path.startsWith("http") -> {
                            uploadImages += path + ","
                            path
                        }
                        else -> {
                            File(path).let {
                                if (it.exists()) {
                                    val url = UploadHelper.uploadImage(it).url + "!jpg"
                                    uploadImages += url + ","
                                    url
                                } else {
                                    null
                                }
                            }
                        }
                    }
                    // Remote entries pair with themselves and missing files pair with null.
                    // moveFileTo skips both, because no such file exists or the URL is empty.
                    pathUrlPairs.add(Pair(path, url))
                }
                if (uploadImages.isNotEmpty()) {
                    // Drops the trailing comma added after the last kept URL.
                    uploadImages = uploadImages.substring(0, uploadImages.length - 1)
                    point.images = uploadImages
                    point.mediaCover = point.images.split(",")[0]
                    PointDao.getInstance().updateMedia(point)
                    // Local files are moved into the media store only after the new URLs have been
                    // saved.
                    pathUrlPairs.forEach { moveFileTo(File(it.first), it.second) }
                } else {
                    // No usable image is left, so the point becomes a text point, gets a default
                    // description if it has none, and its local record is deleted.
                    if (StringUtils.isEmpty(point.description)) {
                        LogUtils.error(logTag, "无效打点")
                        point.description = defaultDescription(point)
                    }
                    point.style = VygPoint.TYPE_TEXT
                    point.images = ""
                    point.mediaCover = ""
                    point.imageList = null
                    PointDao.getInstance().delete(point)
                }
            }
            point.style == VygPoint.TYPE_AUDIO -> {
                // Only a local audio path is handled; a remote audioUrl is left unchanged.
                if (UriUtils.isLocalUrl(point.audioUrl)) {
                    val audioFile = File(point.audioUrl)
                    LogUtils.error(logTag, "uploadFile() audioFile: ${audioFile.absolutePath}")
                    if (audioFile.exists()) {
                        UploadHelper.uploadAudio(audioFile).run {
                            // audioUrl takes the upload result even when it is null. The DAO
                            // update and the file move happen only when it is not null.
                            point.audioUrl = url
                            if (url != null) {
                                PointDao.getInstance().updateMedia(point)
                                moveFileTo(audioFile, url)
                            }
                        }
                    } else {
                        if (StringUtils.isEmpty(point.description)) {
                            LogUtils.error(logTag, "无效打点")
                            point.description = defaultDescription(point)
                        }
                        point.style = VygPoint.TYPE_TEXT
                        point.audioUrl = ""
                        PointDao.getInstance().delete(point)
                    }
                }
            }
            point.style == VygPoint.TYPE_VIDEO -> {
                uploadVideo(point)
            }
        }
    }

    @Throws(InternalException::class, HttpException::class, ApiException::class, IOException::class)
    private fun uploadVideo(point: VygPoint) {
        val videoPath = point.videoUrl
        LogUtils.error(logTag, "uploadVideoFile() videoPath: $videoPath")
        // A local video path whose file is missing turns the point into a text point, in the same
        // way as missing images or audio.
        if (UriUtils.isLocalUrl(videoPath) && !FileUtils2.isFileExists(videoPath)) {
            if (StringUtils.isEmpty(point.description)) {
                point.description = defaultDescription(point)
                LogUtils.error(logTag, "无效打点")
            }
            point.style = VygPoint.TYPE_TEXT
            point.mediaCover = ""
            point.videoUrl = ""
            point.duration = 0
            PointDao.getInstance().delete(point)
        } else if (UriUtils.isLocalUrl(point.videoUrl)) {
            // 先上传到云端
            // 1.上传预览图
            RouteMediaHelper.getVideoInfo(videoPath)?.run {
                point.mediaCover = filePath
                point.duration = duration
            }
            // The cover is uploaded only while it is still a local path.
            if (UriUtils.isLocalUrl(point.mediaCover)) {
                val file = File(point.mediaCover)
                point.mediaCover = UploadHelper.uploadImage(file).url
                PointDao.getInstance().updateMedia(point)
                moveFileTo(file, point.mediaCover)
            }
            // 2.上传视频
            val video = File(point.videoUrl)
            // Unlike images and audio, the local video file is deleted after upload and not moved
            // into the media store.
            point.videoUrl = UploadHelper.uploadVideo(video).url
            PointDao.getInstance().updateMedia(point)

            // 删除多余的视频文件
            FileUtils2.deleteFile(video)
        }
    }

    private fun moveFileTo(file: File, cloudUrl: String?) {
        // Copies the file to the media file for cloudUrl, then deletes the original. The delete
        // runs whatever the copy returns. Nothing happens if the file is missing or the URL is
        // empty.
        if (file.exists() && !StringUtils.isEmpty(cloudUrl))
            FileUtils2.copyFile(file, RouteMediaHelper.getMediaFile(cloudUrl!!)).also {
                FileUtils2.deleteFile(file)
            }
    }

    private fun defaultDescription(point: VygPoint?): String {
        // Uses the point's address when it is not null, and falls back to a formatted timestamp
        // otherwise. An address found by updateAddress is therefore preferred.
        var desc = DateUtils.formatFileTimestamp()
        point?.run {
            desc = address ?: desc
        }
        return desc
    }

}
