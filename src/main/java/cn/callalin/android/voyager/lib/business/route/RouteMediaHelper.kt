/*
 * Maps route media URLs to files in the media directory, loads images using those local copies
 * when present, deletes a route's media files, and reads video metadata. getFileKey names each
 * cached file and getMediaFile places it under VoyagerDirs.getMediaDir(). resolveUrl, deleteMedia,
 * deleteRouteMedia and loadImage all go through that pair, so changing the key changes which files
 * they find. getVideoInfo builds on getVideoMeta to also save the sampled frame as a JPEG.
 */
package cn.callalin.android.voyager.lib.business.route

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.webkit.URLUtil
import android.widget.ImageView

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.FileUtils2
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.VoyagerDirs
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.MD5Utils

import java.io.File
import java.io.FileOutputStream

object RouteMediaHelper {
    /**
     * Shows the placeholder resource when url is empty. Otherwise it loads through AsImage from
     * the local copy if one exists, else from the original url. radius is in dp and is converted
     * to pixels, and 0 or less means no rounding.
     */
    @JvmStatic
    fun loadImage(imageView: ImageView, placeholder: Int, url: String?, radius: Int = 0) {
        if (StringUtils.isEmpty(url)) {
            imageView.setImageResource(placeholder)
        } else {
            val asImage = AsImage.ofBitmap(resolveUrl(url!!))
            if (radius > 0) {
                asImage.setRadius(DisplayUtils.dpToPx(radius.toFloat()))
            }
            asImage.setPlaceholder(placeholder).into(imageView)
        }
    }

    @JvmStatic
    fun deleteRouteMedia(route: VygRoute) {
        // The whole walk is handed to CallalinConfig.executeTask as one Runnable. Only the cover,
        // the detail files of TYPE_PIC images and TYPE_AUDIO audio are deleted; points of other
        // styles are skipped.
        CallalinConfig.executeTask(Runnable {
            if (StringUtils.isNotEmpty(route.cover)) {
                FileUtils2.deleteFile(getMediaFile(route.cover))
            }
            if (CollectionUtils.isNotEmpty(route.points)) {
                for (vygPoint in route.points) {
                    if (vygPoint.style == VygPoint.TYPE_PIC) {
                        if (CollectionUtils.isNotEmpty(vygPoint.imageList)) {
                            for (image in vygPoint.imageList) {
                                FileUtils2.deleteFile(RouteMediaHelper.getMediaFile(image.detail))
                            }
                        }
                    } else if (vygPoint.style == VygPoint.TYPE_AUDIO) {
                        FileUtils2.deleteFile(getMediaFile(vygPoint.audioUrl))
                    }
                }
            }
        })
    }

    @JvmStatic
    fun deleteMedia(url: String?) {
        if (!StringUtils.isEmpty(url)) {
            FileUtils2.deleteFile(getMediaFile(url!!))
        }
    }

    /**
     * Returns the cached file's absolute path when it exists and url unchanged otherwise, so the
     * result can go straight to a loader either way.
     */
    @JvmStatic
    fun resolveUrl(url: String): String {
        val localFile = getMediaFile(url)
        return if (localFile.exists()) {
            localFile.absolutePath
        } else {
            url
        }
    }

    @JvmStatic
    fun getMediaFile(url: String): File {
        return File(VoyagerDirs.getMediaDir(), getFileKey(url))
    }

    /**
     * For network URLs the file name comes from MD5Utils.md5 of the whole URL; anything else, such
     * as a local path, is returned as given.
     */
    @JvmStatic
    fun getFileKey(name: String): String {
        return if (StringUtils.isNotEmpty(name) && URLUtil.isNetworkUrl(name)) {
            MD5Utils.md5(name)
        } else name
    }

    /**
     * Returns null when no metadata or no frame could be read. The frame is saved as a JPEG at
     * quality 90 to a timestamp-named file in the no-media directory, and filePath points to it.
     * If writing throws, the partial file is removed and filePath is null, but the metadata is
     * still returned.
     */
    @JvmStatic
    fun getVideoInfo(filePath: String): VideoMeta? {
        val videoMeta = getVideoMeta(filePath)
        if (videoMeta?.bitmap != null) {
            val imgPath = File(VoyagerDirs.getNoMediaDir(), "t_${System.currentTimeMillis()}.jpg").absolutePath
            videoMeta.filePath = imgPath
            val imgFile = File(imgPath)
            try {
                if (imgFile.exists()) {
                    imgFile.delete()
                }
                imgFile.createNewFile()
                val fos = FileOutputStream(imgFile)
                videoMeta.bitmap?.compress(Bitmap.CompressFormat.JPEG, 90, fos)
                fos.flush()
                fos.close()
            } catch (e: Throwable) {
                if (imgFile.exists()) {
                    imgFile.delete()
                }
                videoMeta.filePath = null
            }
            return videoMeta
        }
        return null
    }

    /**
     * For a path ending in /a/b.zip the result is b.zip inside a template subdirectory named by
     * getFileKey(path). The subdirectory is created here, but the file itself is not. Null or
     * empty input, or any exception, gives null.
     */
    @JvmStatic
    fun getLocalFile(path: String?): File? {
        var result: File? = null
        if (path != null && path.isNotEmpty()) {
            try {
                val fileName = path.substring(path.lastIndexOf('/') + 1)
                val cacheDir = getFileKey(path)
                val dir = File(VoyagerDirs.getTemplateDir(), cacheDir)
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                result = File(dir, fileName)
            } catch (e: Exception) {
            }
        }
        return result
    }

    /**
     * An empty path yields null without setting a data source. Any exception returns null,
     * including a missing duration hitting !! or a non-numeric width. The retriever is released in
     * every case.
     */
    @JvmStatic
    fun getVideoMeta(videoPath: String): VideoMeta? {
        var result: VideoMeta? = null
        val r = MediaMetadataRetriever()
        try {
            if (StringUtils.isNotEmpty(videoPath)) {
                r.setDataSource(videoPath)
                result = VideoMeta()
                // frame at 0.5 s, in microseconds
                result.bitmap = r.getFrameAtTime(500000L)
                val duration = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                val width = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                result.width = width?.toInt() ?: 0
                val height = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                result.height = height?.toInt() ?: 0
                val bitrate = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)
                result.bitrate = bitrate?.toInt() ?: 0
                // Worked case: 12345 ms gives 12.345 + 0.5 = 12.845, truncated to 12 s; 12600 ms
                // gives 13 s.
                result.duration = duration!!.toLong()
                // milliseconds to seconds, rounded
                result.duration = (result.duration / 1000.0f + 0.5).toLong()
            }
        } catch (ex: Exception) {
            return null
        } finally {
            try {
                r.release()
            } catch (e: Throwable) {
            }
        }

        return result
    }

    /**
     * Once getVideoMeta fills it, duration is in seconds, and width, height and bitrate are 0 when
     * unknown; only getVideoInfo sets filePath.
     */
    class VideoMeta {
        var bitmap: Bitmap? = null
        var duration: Long = 0L
        var width = 0
        var height = 0
        var filePath: String? = null
        var bitrate = 0

        override fun toString(): String {
            return "VideoMeta: duration=$duration, width=$width, height=$height, bitrate=$bitrate"
        }
    }
}
