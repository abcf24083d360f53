/*
 * Shows the routes held in the local cache as a single list with a custom toolbar header whose
 * left icon finishes the activity. The fragment stays registered on EventBus from attach to
 * detach. Download progress events update the matching row's model and redraw its holder in place,
 * and TimeEvent removes a row by route id. After each load, the latest sticky progress event is
 * replayed so rows built after that event still show its state. The nested adapter builds every
 * row as a RouteDownloadItem with a RouteItemPresenter.
 */
package cn.callalin.android.voyager.lib.business.route.list

import android.content.Context
import android.view.View
import android.view.ViewGroup
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.route.list.item.download.RouteDownloadItem
import cn.callalin.android.voyager.lib.business.route.list.item.status.RouteItemPresenter
import cn.callalin.android.voyager.lib.business.route.list.item.viewmodel.RouteListItemViewModel
import cn.callalin.android.voyager.lib.framework.event.TaskProgressEvent
import cn.callalin.android.voyager.lib.framework.event.TimeEvent
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar
import de.greenrobot.event.EventBus

class RouteDownloadListFragment : VygPaginationFragment<VygBaseItemViewModel>() {


    override fun initView(view: View?) {
        super.initView(view)
        requireView().findViewById<CommonToolBar>(R.id.common_toolbar).titleView.text ="下载"
        requireView().findViewById<CommonToolBar>(R.id.common_toolbar).setLeftIconClickListener(View.OnClickListener {
            finishActivity()
        })
    }


    override fun getHeaderLayoutId(): Int {
        return R.layout.vyg__common_custom_toolbar
    }


    override fun requestData(pageModel: PageModel): List<VygBaseItemViewModel>? {
        // pageModel is ignored, so each call returns the whole cache; this fits because pull
        // refresh and load more are both disabled below.
        return RouteListRepository().loadCachedRoutes()
    }

    override fun createAdapter(): BaseItemAdapter<VygBaseItemViewModel> {
        return RouteDownloadAdapter()
    }

    override fun onPageLoaded(list: List<VygBaseItemViewModel>?, pageModel: PageModel) {
        super.onPageLoaded(list, pageModel)
        // Apply the latest sticky download progress to the freshly loaded items
        val pb = EventBus.getDefault().getStickyEvent(TaskProgressEvent::class.java)
        if (pb != null) {
            // Going through the live handler means the download-type filter and the taskId
            // matching apply to the replayed event too.
            onEventMainThread(pb)
        }
    }

    override fun isPullRefreshEnabled(): Boolean {
        return false
    }

    override fun isLoadMoreEnabled(): Boolean {
        return false
    }

    override fun getStatName(): String {
        return "路线下载列表页"
    }


    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Registration follows attach and detach, not the view lifecycle, so events can arrive
        // while there is no adapter; both handlers return early when getAdapter() is null.
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    fun onEventMainThread(event: TaskProgressEvent) {
        // Only download-type results are handled; any other task kind leaves the list unchanged.
        if (!event.result.isDownloadType) {
            return
        }
        val adapter = getAdapter() ?: return

        val list = adapter.items
        if (!CollectionUtils.isNotEmpty(list)) {
            return
        }

        for (i in list.indices) {
            val viewModel = list[i]
            if (viewModel is RouteListItemViewModel
                    && viewModel.downloadId == event.result.taskId) {
                // The model is updated before the holder, so if no matching presenter is found,
                // the model still carries the new status and progress.
                viewModel.routeInfo.downloadStatus = event.result.status
                viewModel.taskProgress = event.result

                val presenter = getItemHolder(i)
                if (presenter is RouteItemPresenter) {
                    presenter.bindDownloadStatus(viewModel)
                }
                // Only the first row whose downloadId equals taskId is updated; later rows with
                // the same id keep their old state.
                return
            }
        }
    }

    // Removes the route whose id matches the event and shows the empty state when nothing is left
    fun onEventMainThread(timeEvent: TimeEvent?) {
        val adapter = getAdapter()
        if (timeEvent == null || adapter == null) {
            return
        }
        val list = adapter.items
        if (!CollectionUtils.isNotEmpty(list)) {
            return
        }
        for (i in list.indices) {
            val model = list[i]
            if (model is RouteListItemViewModel
                    && model.routeInfo.rid == timeEvent.value) {
                // The method returns right after removing, because removeItem shifts the indices
                // and the loop would otherwise read the wrong positions.
                adapter.removeItem(i)
                if (CollectionUtils.isEmpty(adapter.items)) {
                    showNoData()
                }
                return
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    internal class RouteDownloadAdapter : BaseItemAdapter<VygBaseItemViewModel>() {

        override fun createCustomPresenter(view: ItemView, viewType: Int): BaseItemPresenter<*, *> {
            // The cast holds because createCustomItemView always returns a RouteDownloadItem; any
            // other ItemView passed here would throw ClassCastException.
            return RouteItemPresenter(view as RouteDownloadItem)
        }

        override fun createCustomItemView(viewGroup: ViewGroup, i: Int): ItemView {
            return RouteDownloadItem(viewGroup)
        }
    }
}
