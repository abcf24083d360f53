/*
 * Publishes locally saved moments in the background. submitPublish queues a PublishTask on
 * TaskManager. The task's execute uploads local images and video, fills in route, topic and
 * location fields, then creates the moment through MomentApi. The task reports start, success or
 * failure back to this singleton as a MomentActionListener, posting each report through
 * ToastUtils.post. The singleton then updates publishingIds, passes the event to every registered
 * callback and shows a top bar.
 */
package cn.callalin.android.voyager.lib.business.moment.publish.callback

import android.view.View
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.http.callback.Callback
import cn.callalin.android.core.utils.FileUtils2
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.voyager.lib.business.circle.multiImg.MultiImgTypeResolver
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedImage
import cn.callalin.android.voyager.lib.business.home.progress.HomeProgressManager
import cn.callalin.android.voyager.lib.business.moment.api.MomentApi
import cn.callalin.android.voyager.lib.business.moment.detail.MomentDetailActivity
import cn.callalin.android.voyager.lib.business.moment.model.Moment
import cn.callalin.android.voyager.lib.business.search.PoiSearchHelper
import cn.callalin.android.voyager.lib.framework.db.dao.VygMomentDao
import cn.callalin.android.voyager.lib.framework.media.video.compress.VideoProcessor
import cn.callalin.android.voyager.lib.framework.task.TaskIds
import cn.callalin.android.voyager.lib.framework.task.TaskManager
import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus
import cn.callalin.android.voyager.lib.framework.task.upload.UploadTask
import cn.callalin.android.voyager.lib.framework.upload.UploadHelper
import cn.callalin.android.voyager.lib.framework.upload.video.MultiVideoUploader
import cn.callalin.android.voyager.lib.util.FormatUtils
import cn.callalin.android.voyager.lib.util.UriUtils
import com.alibaba.fastjson.JSON
import java.io.File
import java.util.LinkedHashSet

object MomentPublisher : MomentActionListener {
    /**
     * Local ids whose start has been reported but which have not yet succeeded or failed; read and
     * changed only through the synchronized methods below.
     */
    @Volatile
    private var publishingIds: MutableSet<Long> = LinkedHashSet<Long>()

    /**
     * Listeners receiving each event after the publisher has updated publishingIds; the set keeps
     * each listener once, called in registration order.
     */
    private val callbacks = LinkedHashSet<MomentActionListener>()

    @JvmStatic
    fun submitPublish(localId: Long) {
        // Only ids already marked by onPublishStart are skipped, so a second call made before the
        // first task's start report has run still queues another task.
        if (!isPublishing(localId)) {
            TaskManager.getInstance().addTask(PublishTask(TaskIds.momentLocalId(localId), localId, this))
        }
    }

    class PublishTask(taskId: Long, private val localId: Long, private val callback: MomentActionListener) : UploadTask(taskId, null) {
        private var moment: Moment? = null

        init {
            // The moment is read once when the task is built; if the row is missing, moment stays
            // null, notifyWaiting reports nothing and execute returns without any callback.
            moment = VygMomentDao.findById(localId)
        }

        override fun isValid(): Boolean {
            return true
        }

        override fun isDownloadType(): Boolean {
            return false
        }

        override fun notifyWaiting() {
            // Start is reported as soon as the task waits in the queue, before execute runs,
            // unless this local id is already marked as publishing.
            if (moment != null && !isPublishing(localId)) {
                notifyRunning()
            }
        }

        override fun execute() {
            super.execute()
            try {
                if (null == moment) {
                    return
                }
                if (moment!!.type == Moment.MomentType.VIDEO.value) {
                    // The matching endVideoProcess runs in the finally block, so it also runs when
                    // an upload or the API call throws.
                    HomeProgressManager.getInstance().beginVideoProcess()
                }
                moment!!.uploadStatus = TaskStatus.Running
                if (moment!!.images != null) {
                    // Images are uploaded one after another and changed in place; entries with
                    // empty or non-local URLs are left as they are.
                    for (image in moment!!.images!!) {
                        uploadImage(image)
                    }
                }
                uploadVideo(moment!!, UploadProgressListener)
                if (moment!!.route != null) {
                    moment!!.rid = moment!!.route!!.rid
                }
                if (moment!!.topic != null) {
                    moment!!.topicId = moment!!.topic!!.topicId
                }
                // The POI name becomes the address. If it is empty, equals the unknown-location
                // literal or contains a degree sign, the address falls back to formatted
                // coordinates. A reverse-geocode name then replaces those coordinates when it is
                // non-empty and not that literal.
                if (moment != null && moment!!.poi != null) {
                    val poi = moment!!.poi
                    moment!!.address = poi!!.name
                    moment!!.lat = poi.lat
                    moment!!.lng = poi.lng
                    val address = moment!!.address
                    if (StringUtils.isEmpty(address)
                            || "未知位置" == address
                            || address!!.contains("°")) {
                        moment!!.address = FormatUtils.formatCoordinates(poi.lat,
                                poi.lng)
                        val result = PoiSearchHelper.reverseGeocode(CallalinConfig.getContext(), poi.lng,
                                poi.lat, false)
                        if (null != result && StringUtils.isNotEmpty(result.name) && "未知位置" != result.name) {
                            moment!!.address = result.name
                        }
                    }
                }
                // A path that is still local here means its upload did not replace it, for example
                // a missing video file. The publish fails rather than sending local paths to the
                // server.
                if (!isAllRemote(moment)) {
                    notifyError(IllegalArgumentException("媒体路径是本地路径"))
                    return
                }
                // The server's moment replaces the local one, so localId is copied back for
                // notifyComplete to delete the database row and for listeners to match the event.
                moment = MomentApi().createMoment(moment!!)
                moment?.localId = localId
                notifyComplete()
            } catch (e: Exception) {
                // Any exception from uploading, geocoding or the API becomes a failure report;
                // only the local id reaches the listeners.
                notifyError(e)
            } finally {
                if (moment?.type == Moment.MomentType.VIDEO.value) {
                    HomeProgressManager.getInstance().endVideoProcess()
                }
            }
        }

        override fun notifyRunning() {
            // Listeners get a JSON round-trip copy on the posted callback, so later changes the
            // task makes to its moment do not reach them; for image moments the copy's images also
            // pass through MultiImgTypeResolver.
            val temp = deepCopy(moment!!)
            if (temp.type == Moment.MomentType.IMAGE.value) {
                val resolver = MultiImgTypeResolver()
                resolver.resolveType(temp.images)
            }
            ToastUtils.post {
                callback.onPublishStart(temp)
            }
        }

        override fun notifyComplete() {
            // The local row is deleted on the task's thread before the success event is posted.
            moment!!.uploadStatus = TaskStatus.Complete
            VygMomentDao.deleteById(moment!!.localId)
            val temp = deepCopy(moment!!)
            if (temp.type == Moment.MomentType.IMAGE.value) {
                val resolver = MultiImgTypeResolver()
                resolver.resolveType(temp.images)
            }
            ToastUtils.post {
                callback.onPublishSuccess(temp)
            }
        }

        override fun notifyError(exception: Exception?) {
            ToastUtils.post {
                callback.onPublishFailed(localId)
            }
        }

        /**
         * A null moment counts as all remote. A video needs both its url and its listUrl to be
         * non-local.
         */
        private fun isAllRemote(moment: Moment?): Boolean {
            if (null == moment) {
                return true
            }
            if (moment.images != null && !moment.images!!.isEmpty()) {
                for (file in moment.images!!) {
                    if (UriUtils.isLocalUrl(file.url)) {
                        return false
                    }
                }
            }
            val video = moment.video
            if (video != null) {
                return !(UriUtils.isLocalUrl(video.url) || UriUtils.isLocalUrl(
                        video.listUrl))
            }
            return true
        }

        fun uploadImage(feedImage: FeedImage) {
            // Only non-empty local paths are uploaded; afterwards the image carries the uploaded
            // URL and size in detail, with list cleared.
            if (StringUtils.isEmpty(feedImage.url) || !UriUtils.isLocalUrl(feedImage.url)) {
                return
            }
            val result = UploadHelper.uploadImage(File(feedImage.url))
            feedImage.url = result.url
            feedImage.type = Moment.MomentType.IMAGE.value
            feedImage.image = FeedImage.FeedImageItem()
            feedImage.image.detail = FeedImage.ImageInfo()
            feedImage.image.detail.url = result.url
            feedImage.image.detail.width = result.width
            feedImage.image.detail.height = result.height
            feedImage.image.list = null
        }

        fun uploadVideo(moment: Moment, progressListener: Callback) {
            val selectVideo = moment.video
            // An empty video URL means there is no video, and the cover is not uploaded either.
            if (StringUtils.isEmpty(selectVideo?.url)) {
                return
            }
            // Upload the cover image first, then the (compressed if possible) video file
            val url = moment.video!!.listUrl
            // listUrl is taken as the cover image's local path; one upload result fills both the
            // list and detail image info.
            val listUrlResult = UploadHelper.uploadImage(File(url))
            moment.video!!.image = FeedImage.FeedImageItem()
            moment.video!!.image.list = FeedImage.ImageInfo()
            moment.video!!.image.list.url = listUrlResult.url
            moment.video!!.image.list.width = listUrlResult.width
            moment.video!!.image.list.height = listUrlResult.height
            moment.video!!.image.detail = FeedImage.ImageInfo()
            moment.video!!.image.detail.url = listUrlResult.url
            moment.video!!.image.detail.width = listUrlResult.width
            moment.video!!.image.detail.height = listUrlResult.height

            val file = File(moment.video!!.url)
            // If the video file is missing, url keeps its local path and isAllRemote later fails
            // the publish.
            if (file.exists()) {
                val oldPath = file.absolutePath
                // A compressed copy is uploaded and then deleted. If compression returns an empty
                // path or no file, the original is uploaded and kept.
                val newPath = VideoProcessor.compress(oldPath)
                val uploadUrl: String?
                if (StringUtils.isNotEmpty(newPath) && File(newPath).exists()) {
                    val srcFile = File(newPath)
                    uploadUrl = MultiVideoUploader().upload(localId, 0,
                            srcFile, progressListener)
                    FileUtils2.deleteFile(srcFile)
                } else {
                    uploadUrl = MultiVideoUploader().upload(localId, 0,
                            file, progressListener)
                }
                moment.video!!.url = uploadUrl
            }
        }
    }

    private fun showSuccessBar(moment: Moment) {
        val activity = CallalinConfig.getCurrentActivity()
        if (activity != null) {
            // Nothing is shown when there is no current activity; the action opens the detail page
            // by the server-assigned momentId.
            com.coder.zzq.smartshow.topbar.SmartTopbar.get(activity).show("动态发布成功", "查看", View.OnClickListener { MomentDetailActivity.start(moment.momentId) })
        }
    }

    private fun showFailureBar(localId: Long) {
        val activity = CallalinConfig.getCurrentActivity()
        if (activity != null) {
            // Retry resubmits the same local id after 300 ms. onPublishFailed has already removed
            // it from publishingIds, so a new task is queued that re-reads the row from
            // VygMomentDao.
            com.coder.zzq.smartshow.topbar.SmartTopbar.get(activity).show("动态发布失败", "重试", View.OnClickListener { ToastUtils.postDelayed({ submitPublish(localId) }, 300) })
        }
    }

    override fun onPublishStart(moment: Moment) {
        // The id is marked before listeners run, so isPublishing already returns true inside their
        // onPublishStart.
        addPending(moment.localId)
        for (callback in callbacks) {
            callback.onPublishStart(moment)
        }
    }

    override fun onPublishSuccess(model: Moment) {
        // Unmarking happens first, so listeners and the bar see the id as no longer publishing.
        removePending(model.localId)
        for (callback in callbacks) {
            callback.onPublishSuccess(model)
        }
        showSuccessBar(model)
    }

    override fun onPublishFailed(localId: Long) {
        removePending(localId)
        for (callback in callbacks) {
            callback.onPublishFailed(localId)
        }
        showFailureBar(localId)
    }

    fun addCallback(callback: MomentActionListener) {
        callbacks.add(callback)
    }

    fun removeCallback(callback: MomentActionListener) {
        callbacks.remove(callback)
    }

    @Synchronized
    fun isPublishing(localId: Long): Boolean {
        return publishingIds.contains(localId)
    }

    @Synchronized
    private fun addPending(localId: Long) {
        publishingIds.add(localId)
    }

    @Synchronized
    private fun removePending(localId: Long) {
        publishingIds.remove(localId)
    }

    private fun deepCopy(moment: Moment): Moment {
        // The copy passes through a fastjson string, so only properties fastjson writes and reads
        // back are carried over.
        val json = JSON.toJSONString(moment)
        return JSON.parseObject(json, Moment::class.java)
    }

    private object UploadProgressListener : Callback {
        /**
         * Each video upload's progress goes to the shared home progress display; the same listener
         * object serves every task.
         */
        override fun onProgress(cur: Long, max: Long, isCancel: Boolean) {
            HomeProgressManager.getInstance().update(cur, max)
        }
    }
}
