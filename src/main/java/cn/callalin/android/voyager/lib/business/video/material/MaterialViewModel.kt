/*
 * Holds the state for choosing media for a template's material segments: folder lists loaded in
 * the background, the accumulated video and picture pages, and the segment being filled.
 * loadMediaItems fetches a page, drops paths already held, and appends the rest through
 * ToastUtils.post. selectMediaItem checks a clip's length against the current segment, assigns the
 * item, and reports through itemSelectionEvent and segmentIndexEvent. template and currentSegment
 * are lateinit, so template must be set and setSegments called with a non-empty list before any
 * selection.
 */
package cn.callalin.android.voyager.lib.business.video.material

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.business.video.template.MaterialSegment
import cn.callalin.android.voyager.lib.business.video.template.Template
import cn.callalin.android.voyager.lib.util.FormatUtils

class MaterialViewModel : ViewModel() {

    lateinit var template: Template
    lateinit var currentSegment: MaterialSegment
    private val durationTolerance = 0.05 // 时长容差，单位秒
    private val videoItems = mutableListOf<MediaDataItem>()
    private val pictureItems = mutableListOf<MediaDataItem>()

    /**
     * The folder query starts only on the first access, and only once; postValue delivers the
     * result from the background task.
     */
    val videoFolder by lazy {
        val liveData = MutableLiveData<List<FolderItem>>()
        CallalinConfig.executeTask { liveData.postValue(MediaDataUtils.queryFolders(true)) }
        return@lazy liveData
    }
    val pictureFolder by lazy {
        val liveData = MutableLiveData<List<FolderItem>>()
        CallalinConfig.executeTask { liveData.postValue(MediaDataUtils.queryFolders(false)) }
        return@lazy liveData
    }
    /**
     * The Triple holds isVideo, the index in that media list, and the item to deselect; (true, -1,
     * null) means a first assignment with nothing to clear.
     */
    val itemSelectionEvent = MutableLiveData<Triple<Boolean, Int, MediaDataItem?>>()
    var segmentIndexEvent = MutableLiveData<Int>()

    fun loadMediaItems(isVideo: Boolean, folder: FolderItem?, pageModel: PageModel): List<MediaDataItem>? {
        // If the query returns null, the method returns null and leaves the lists unchanged.
        val items = MediaDataUtils.queryMediaItems(isVideo, folder, pageModel.page)?.toMutableList() ?: return null
        val list = if (isVideo) videoItems else pictureItems
        // Later pages can repeat earlier entries, so any item whose path is already held is
        // removed before it is appended.
        if (!pageModel.isFirstPage) {
            val iterator = items.listIterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                for (listItem in list) {
                    if (listItem.path == item.path) {
                        iterator.remove()
                        break
                    }
                }
            }
        }
        ToastUtils.post {
            if (pageModel.isFirstPage) {
                list.clear()
            }
            list.addAll(items)
        }
        return items
    }

    /**
     * The template's segments (the same objects) to fill: the first one is current.
     */
    fun setSegments(segments: MutableList<MaterialSegment>) {
        // An empty list leaves currentSegment unset.
        if (segments.isNotEmpty()) {
            currentSegment = segments[0]
        }
    }

    fun selectMediaItem(item: MediaDataItem): Boolean {
        // item.duration is in milliseconds. For a 3s segment at rate 1.0 the limit is (3 - 0.05) *
        // 1000 = 2950, so a 2950ms clip is rejected and a 2960ms clip is accepted.
        if (item.isVideo && item.duration.toDouble() <= (currentSegment.duration * currentSegment.rate - durationTolerance) * 1000L) {
            ToastUtils.showToast("视频不能少于" + FormatUtils.formatOneDecimal(currentSegment.duration * currentSegment.rate) + "秒")
            return false
        }
        // Picking the item the segment already holds succeeds without sending any event.
        if (item == currentSegment.mediaDataItem) {
            return true
        }
        if (currentSegment.mediaDataItem == null) {
            currentSegment.mediaDataItem = item
            itemSelectionEvent.setValue(Triple(true, -1, null))
        } else {
            val preItem = currentSegment.mediaDataItem!!
            currentSegment.mediaDataItem = item
            // The previous item is deselected only when no segment still holds it; a null segment
            // list counts as none.
            if (template.materialSegment?.none { it.mediaDataItem == preItem } ?: true) {
                preItem.selected = false
                // preIndex is -1 if the item is not in the loaded list.
                val preIndex = if (preItem.isVideo) videoItems.indexOf(preItem) else pictureItems.indexOf(preItem)
                itemSelectionEvent.setValue(Triple(preItem.isVideo, preIndex, preItem))
            }
        }
        // Sends the current segment's position in the template, or -1 if the segment list is null
        // or does not contain it.
        segmentIndexEvent.setValue(this.template.materialSegment?.indexOf(currentSegment) ?: -1)
        return true
    }
}
