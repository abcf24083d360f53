/*
 * Lists the stored offline maps on a single page with refresh and load more turned off, and pins a
 * storage usage bar under the list. Rows are loaded from OfflineMapDao and wrapped as
 * OfflineMapItemViewModel. After that, EventBus events keep the list current, but only between
 * onAttach and onDetach. Download progress events change the matching row's OfflineMap and then
 * either push the progress straight into its visible holder or rebind the row. A SpanEvent removes
 * the row whose localId matches. The nested Adapter builds the same row view and holder for every
 * custom item type.
 */
package cn.callalin.android.voyager.lib.business.offline.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.offline.mapitem.holder.OfflineMapItemHolder
import cn.callalin.android.voyager.lib.business.offline.model.OfflineMap
import cn.callalin.android.voyager.lib.business.route.list.item.download.OfflineMapListItem
import cn.callalin.android.voyager.lib.business.route.list.item.viewmodel.OfflineMapItemViewModel
import cn.callalin.android.voyager.lib.framework.db.dao.OfflineMapDao
import cn.callalin.android.voyager.lib.framework.event.SpanEvent
import cn.callalin.android.voyager.lib.framework.event.TaskProgressEvent
import cn.callalin.android.voyager.lib.framework.route.getStorageInfo
import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.FormatUtils
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.vyg__common_custom_toolbar.*

/**
 * 离线地图列表
 */
class OfflineMapListFragment : VygPaginationFragment<VygBaseItemViewModel>() {

    override fun isPullRefreshEnabled(): Boolean {
        return false
    }

    override fun isLoadMoreEnabled(): Boolean {
        return false
    }

    override fun initView(view: View?) {
        super.initView(view)
        // Sets up the toolbar and the storage bar once, when the view is created; no data is
        // reloaded here.
        onRefresh()
        recyclerContainer.setBackgroundResource(R.color.vyg__white)
    }

    private fun onRefresh() {
        common_toolbar.titleView.text = "离线地图"
        common_toolbar.setBottomLineVisibility(View.VISIBLE)
        common_toolbar.setLeftIconClickListener(View.OnClickListener {
            finishActivity()
        })
        initBottomBar()
    }

    private fun initBottomBar() {
        //显示存储控件
        recyclerView.setPadding(0, 0, 0, DisplayUtils.dpToPx(32f))
        val bottom = LayoutInflater.from(context).inflate(R.layout.vyg__offline_map_bottom, recyclerContainer, false)
        recyclerContainer.addView(bottom)
        val progressView = bottom.findViewById<ImageView>(R.id.iv_progress)
        val sizeTv = bottom.findViewById<TextView>(R.id.tv_size)
        val storageInfo = getStorageInfo()
        // The guard avoids dividing by zero. The bar width is the screen width scaled by
        // end/start; for example, a 1080 px screen with end 25 and start 100 gives 270 px.
        if (storageInfo.start > 0) {
            val progressWidth = DisplayUtils.getScreenWidth() * storageInfo.end / storageInfo.start
            progressView.layoutParams.width = progressWidth.toInt()
        }
        // The tip is filled with end first and start second, each formatted as a byte size.
        sizeTv.text = String.format(getString(R.string.vyg__storage_use_tip), FormatUtils.formatByteSize(storageInfo.end), FormatUtils.formatByteSize(storageInfo.start))
    }

    override fun createAdapter(): BaseItemAdapter<VygBaseItemViewModel> {
        return Adapter()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Registering here and unregistering in onDetach confines event delivery to the time the
        // fragment is attached.
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    override fun requestData(pageModel: PageModel): List<VygBaseItemViewModel>? {
        // An empty or null result returns null instead of an empty list; otherwise each stored map
        // becomes one row in DAO order.
        val items = OfflineMapDao.getInstance().findAll()
        if (!CollectionUtils.isNotEmpty(items)) {
            return null
        }
        val itemVMList = ArrayList<VygBaseItemViewModel>()
        items.forEach { item ->
            itemVMList.add(OfflineMapItemViewModel(item))
        }
        return itemVMList
    }

    override fun getHeaderLayoutId(): Int {
        return R.layout.vyg__common_custom_toolbar
    }

    override fun getStatName(): String {
        return "离线地图页面"
    }

    fun onEventMainThread(event: TaskProgressEvent) {
        val adapter = getAdapter()
        // Only download-type task events are handled, and only once the adapter exists.
        if (event.result.isDownloadType && adapter != null) {
            val itemVMList = adapter.items
            if (CollectionUtils.isNotEmpty(itemVMList)) {
                // The return below leaves onEventMainThread itself, because forEachIndexed is
                // inline, so only the first row with a matching downloadId is updated.
                itemVMList?.forEachIndexed { index, vm ->
                    if (vm is OfflineMapItemViewModel && vm.offlineMap.downloadId == event.result.taskId) {
                        vm.offlineMap.downloadStatus = event.result.status
                        if (vm.offlineMap.downloadStatus == TaskStatus.Running) {//正常下载
                            // Progress only moves forward, so an event with equal or lower
                            // progress is ignored and does not update size either.
                            if (event.result.progress > vm.offlineMap.progress) {
                                vm.offlineMap.progress = event.result.progress
                                vm.offlineMap.size = event.result.size
                                // Running updates touch the visible holder directly and skip a
                                // full rebind of the row.
                                refreshItemProgress(index, vm.offlineMap)
                            }
                        } else {
                            // Any other status rebinds the row at its list index plus one, so the
                            // new status is drawn.
                            adapter.notifyItemChanged(index + 1)
                        }
                        return
                    }
                }
            }
        }
    }

    fun onEventMainThread(event: SpanEvent?) {
        val adapter = getAdapter()
        if (event != null && adapter != null) {
            val itemVMList = adapter.items
            if (CollectionUtils.isNotEmpty(itemVMList)) {
                itemVMList?.forEachIndexed { index, vm ->
                    if (vm is OfflineMapItemViewModel && vm.offlineMap.localId == event.value) {
                        // Removes the first row whose localId equals the event value and then
                        // stops, through the same inline return; the empty state is shown once no
                        // rows remain.
                        adapter.removeItem(index)
                        if (CollectionUtils.isEmpty(this.adapter.items)) {
                            showNoData()
                        }
                        return
                    }
                }
            }
        }
    }

    private fun refreshItemProgress(index: Int, offlineMap: OfflineMap) {
        // Converts the list index to an adapter position by adding one and headerCount; for
        // example, index 2 with headerCount 1 gives position 4.
        val childIndex = index + 1 + headerCount
        // No holder is found for a row that is not laid out, so nothing is drawn, but the view
        // model already carries the new progress and size.
        val holder = recyclerView.findViewHolderForAdapterPosition(childIndex)
        if (holder is BaseItemAdapter.ItemViewHolder) {
            val presenter = holder.presenter
            if (presenter is OfflineMapItemHolder) {
                try {
                    presenter.updateProgress(offlineMap)
                } catch (e: Exception) {
                    // Failures while updating the holder are logged and swallowed, so a bad row
                    // does not stop event handling.
                    LogUtils.e("refreshProgress", e.message)
                }
            }
        }
    }

    // itemType and viewType are ignored; every custom row uses OfflineMapListItem with
    // OfflineMapItemHolder.
    class Adapter : BaseItemAdapter<VygBaseItemViewModel>() {
        override fun createCustomPresenter(itemView: ItemView, itemType: Int): BaseItemPresenter<*, *> {
            return OfflineMapItemHolder(itemView as OfflineMapListItem)
        }

        override fun createCustomItemView(parent: ViewGroup, viewType: Int): ItemView {
            return OfflineMapListItem(parent)
        }
    }
}
