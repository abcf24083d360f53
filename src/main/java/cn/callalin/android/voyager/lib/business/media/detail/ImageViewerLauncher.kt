/*
 * Opens the full-screen photo viewer from several image sources. Each public entry point copies
 * its input into a fresh list of ImageDetailInfo and builds an ImageViewerConfig with the start
 * index and the delete and download flags. It then hands both to openViewer, which checks the
 * data, gets an Intent for ShowPhotoActivity from buildIntent, and starts it either directly or
 * for a result. Only the config travels in the Intent. The image list is handed over through the
 * shared currentImages field, which buildIntent overwrites on each successful launch.
 */
package cn.callalin.android.voyager.lib.business.media.detail

import android.content.Intent

import cn.callalin.android.core.result.ActivityResultCallback
import cn.callalin.android.core.result.ActivityResultHelper
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedImage
import cn.callalin.android.voyager.lib.business.media.ShowPhotoActivity
import cn.callalin.android.voyager.lib.framework.model.VygImage
import cn.callalin.android.voyager.lib.util.ToastUtils

object ImageViewerLauncher {

    /**
     * Holds the images of the most recent launch. It is replaced with a copy of the list each time
     * buildIntent succeeds, and left unchanged when validation fails.
     */
    @JvmField
    var currentImages: MutableList<ImageDetailInfo>? = null

    @JvmStatic
    fun showImage(image: String?) {
        // A null or empty path returns silently, with no error toast, unlike openViewer's
        // rejection path.
        if (StringUtils.isEmpty(image)) {
            return
        }
        // The same string fills list, detail and src, so every variant of the single image points
        // to one source.
        val infoList = mutableListOf<ImageDetailInfo>().apply {
            add(ImageDetailInfo().apply {
                this.list = image
                this.detail = image
                this.src = image
            })
        }
        val config = ImageViewerConfig().apply {
            this.showDelete = false
            this.showDownload = false
            index = 0
        }
        openViewer(config, infoList)
    }

    @JvmStatic
    fun showFeedImages(index: Int, images: List<FeedImage.ImageInfo>?, needDownload: Boolean) {
        val list = mutableListOf<ImageDetailInfo>()
        // A null list yields an empty list, which openViewer rejects with an error toast. The
        // index is passed on unchecked.
        images?.forEach {
            list.add(ImageDetailInfo().apply {
                this.list = it.url
                this.detail = it.url
                this.src = it.url
            })
        }
        val config = ImageViewerConfig().apply {
            this.showDelete = false
            showDownload = needDownload
            this.index = index
        }
        openViewer(config, list)
    }

    @JvmStatic
    fun showVygImages(index: Int, imageInfoList: List<VygImage>, showDownload: Boolean) {
        val list = mutableListOf<ImageDetailInfo>()
        imageInfoList.forEach { vygImage ->
            ImageDetailInfo().also {
                it.list = vygImage.list
                it.detail = vygImage.detail
                it.src = vygImage.src
                list.add(it)
            }
        }
        val config = ImageViewerConfig().apply {
            this.showDelete = false
            this.showDownload = showDownload
            this.index = index
        }
        openViewer(config, list)
    }

    @JvmStatic
    fun showImages(index: Int,
                   sourceList: MutableList<ImageDetailInfo>,
                   showDownload: Boolean = false,
                   showDelete: Boolean = false,
                   callback: ActivityResultCallback? = null) {
        val list = mutableListOf<ImageDetailInfo>()
        // Copies each entry instead of reusing the caller's objects. Unlike the other entry
        // points, it also carries over desc and tagList.
        sourceList.forEach { vygImage ->
            ImageDetailInfo().also {
                it.list = vygImage.list
                it.detail = vygImage.detail
                it.src = vygImage.src
                it.desc = vygImage.desc
                it.tagList = vygImage.tagList
                list.add(it)
            }
        }
        val config = ImageViewerConfig().apply {
            this.showDelete = showDelete
            this.showDownload = showDownload
            this.index = index
        }
        openViewer(config, list, callback)
    }

    @JvmStatic
    fun openViewer(config: ImageViewerConfig?, imageList: MutableList<ImageDetailInfo>, callback: ActivityResultCallback? = null) {
        // This runs before the current activity is looked up, so bad input shows the error toast
        // even when there is no activity.
        if (config == null || CollectionUtils.isEmpty(imageList)) {
            ToastUtils.showToast("图片数据异常")
            return
        }
        val activity = CallalinConfig.getCurrentActivity()
        val intent = buildIntent(config, imageList)
        if (intent == null) {
            ToastUtils.showToast("图片数据异常")
            return
        }
        if (callback == null) {
            activity.startActivity(intent)
        } else {
            // The request code is always 1000, and the result is delivered to callback through
            // ActivityResultHelper.
            ActivityResultHelper.from(CallalinConfig.getCurrentActivity()).startActivityForResult(intent, 1000, callback)
        }
    }

    @JvmStatic
    private fun buildIntent(config: ImageViewerConfig?, imageList: MutableList<ImageDetailInfo>) : Intent? {
        val activity = CallalinConfig.getCurrentActivity()
        // Returning null makes openViewer show the error toast, so a missing activity is reported
        // the same way as bad data.
        if (activity == null || config == null || CollectionUtils.isEmpty(imageList)) {
            return null
        }
        val intent = Intent(activity, ShowPhotoActivity::class.java)
        intent.putExtra("key_image_view_config_", config)
        // toMutableList takes a shallow copy: later changes to the caller's list do not reach the
        // viewer, but the ImageDetailInfo objects are shared.
        currentImages = imageList.toMutableList()
        return intent
    }

}
