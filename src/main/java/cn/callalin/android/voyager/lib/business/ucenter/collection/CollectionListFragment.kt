/*
 * Shows the signed-in user's collected points as a paginated list, in one of two modes chosen by a
 * boolean fragment argument. In normal mode, rows open point detail, and a row action asks for
 * confirmation before removing the collection on a background task. On success it drops the row
 * from the adapter. In select mode, tapping a point returns it to the host activity as the result
 * and closes it. EventBus handlers keep the list in step with point events, and onResume triggers
 * a reload after a login change.
 */
package cn.callalin.android.voyager.lib.business.ucenter.collection

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.comment.like.LikeApi
import cn.callalin.android.voyager.lib.business.comment.like.LikeListApi
import cn.callalin.android.voyager.lib.business.point.PointUtils
import cn.callalin.android.voyager.lib.business.route.detail.adapter.RouteItemAdapter
import cn.callalin.android.voyager.lib.business.route.detail.item.model.RouteAudioPointViewModel
import cn.callalin.android.voyager.lib.business.route.detail.item.model.RoutePicPointViewModel
import cn.callalin.android.voyager.lib.business.route.detail.item.model.RoutePointBaseViewModel
import cn.callalin.android.voyager.lib.business.route.detail.item.model.RouteVideoPointViewModel
import cn.callalin.android.voyager.lib.business.search.fragment.mypoint.MyPointListAdapter
import cn.callalin.android.voyager.lib.framework.event.ClearEvent
import cn.callalin.android.voyager.lib.framework.event.PointFocusEvent
import cn.callalin.android.voyager.lib.framework.event.PointSelectedEvent
import cn.callalin.android.voyager.lib.framework.login.LoginStateTracker
import cn.callalin.android.voyager.lib.framework.login.Refreshable
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.framework.route.RecyclerViewClickBinder
import cn.callalin.android.voyager.lib.util.ToastUtils

import de.greenrobot.event.EventBus

class CollectionListFragment : VygPaginationFragment<VygBaseItemViewModel>(), RouteItemAdapter.ItemActionListener {

    /**
     * Read lazily from the arguments written by newInstance; with no arguments it is false, which
     * selects normal browse mode.
     */
    private val fromSearchSelect by lazy {
        arguments?.getBoolean("key_search_select", false) ?: false
    }
    /**
     * Holds a callback that reloads the list; onResume calls refreshUserId on it, so a login
     * change made elsewhere can lead to refresh().
     */
    private val resumeRefresher = LoginStateTracker(object : Refreshable {
        override fun onLoginStateChanged() {
            refresh()
        }
    })

    override fun initView(view: View?) {
        super.initView(view)
        RecyclerViewClickBinder.bind(recyclerView).apply {
            // The click binder gets a listener only in select mode; in normal mode row clicks go
            // through the adapter's own callback.
            if (fromSearchSelect) {
                setItemClickListener(object : RecyclerViewClickBinder.ItemClickListener {
                    override fun onItemClick(recyclerView: RecyclerView, position: Int, itemView: View?) {
                        // Convert the list position to an adapter item index
                        val i = position - 1 - headerCount
                        // A negative index means a header or leading row was tapped, so nothing is
                        // returned; with headerCount 1, position 2 gives i = 0, the first item.
                        if (i >= 0) {
                            val model = adapter.getItem(i)
                            // Only point models can be returned; tapping any other row leaves the
                            // activity open.
                            if (model is RoutePointBaseViewModel) {
                                val intent = Intent()
                                intent.putExtra("key_search_selected_collect_data", model.point)
                                activity?.setResult(Activity.RESULT_OK, intent)
                                finishActivity()
                            }
                        }
                    }
                })
            }
        }
    }

    override fun requiresLogin(): Boolean {
        return true
    }

    override fun requestData(pageModel: PageModel): List<VygBaseItemViewModel>? {
        // Loads the liked points for the page number in pageModel and turns them into row view
        // models.
        return PointUtils.toItemModels(LikeListApi().listPoints(pageModel.page))
    }

    override fun createAdapter(): BaseItemAdapter<*> {
        // In normal mode the RouteItemAdapter opens point detail on click and sends its item
        // action back to onItemAction on this fragment.
        return if (fromSearchSelect) {
            MyPointListAdapter()
        } else {
            RouteItemAdapter(null, { routeId, pointYu -> Navigator.openPointDetail(routeId, pointYu) }, this)
        }
    }

    override fun loadData() {
        super.loadData()
        // Registers for the events handled below once loading begins; the matching unregister is
        // in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onItemAction(viewModel: VygBaseItemViewModel, position: Int) {
        // Builds a confirm dialog; only its positive button starts the un-collect request, and the
        // negative button just closes it.
        val builder = AlertDialog.Builder(context!!)
        builder.setMessage("确定取消收藏吗？")
        builder.setPositiveButton("取消收藏", DialogInterface.OnClickListener { dialog, which ->
            val pid = if (viewModel is RoutePointBaseViewModel) viewModel.point.pid else 0L

            // The network call runs on a task from CallalinConfig rather than on the dialog's
            // click thread.
            CallalinConfig.executeTask(Runnable {
                try {
                    // A true result updates the list through runIfAlive, then shows a toast and
                    // posts ClearEvent; a false result or any thrown exception shows the failure
                    // toast instead.
                    if (LikeApi().unlikePoint(pid)) {
                        runIfAlive(Runnable {
                            // Removes the acted-on model itself, so reloads or insertions while the
                            // request ran do not affect which entry is removed.
                            adapter.getItems().remove(viewModel)
                            adapter.notifyDataSetChanged()
                            // Emptying the list swaps the content for the no-data view.
                            if (CollectionUtils.isEmpty(adapter.getItems())) {
                                showNoData()
                            }
                        })
                        ToastUtils.showToast("已取消收藏")
                        EventBus.getDefault().post(ClearEvent())
                    } else ToastUtils.showToast("取消收藏失败")
                } catch (e: Exception) {
                    ToastUtils.showToast("取消收藏失败")
                }

            })
        })
        builder.setNegativeButton("我再想想", null)
        builder.create().show()
    }

    override fun getStatName(): String {
        return "打点收藏列表页"
    }

    fun onEventMainThread(event: PointSelectedEvent) {
        // When the list is empty, the content view is restored and the footer hidden before the
        // first row is added.
        if (CollectionUtils.isEmpty(adapter.getItems())) {
            showContent()
            hideFootView()
        }
        var model: VygBaseItemViewModel? = null
        // Picture and text points share RoutePicPointViewModel; a style outside the four checked
        // leaves model null and the event is ignored.
        if (event.point.style == VygPoint.TYPE_PIC || event.point.style == VygPoint.TYPE_TEXT) {
            model = RoutePicPointViewModel(event.point)
        } else if (event.point.style == VygPoint.TYPE_AUDIO) {
            model = RouteAudioPointViewModel(event.point)
        } else if (event.point.style == VygPoint.TYPE_VIDEO) {
            model = RouteVideoPointViewModel(event.point)
        }
        if (model != null) {
            // Inserted at index 0 so the newest point appears at the top.
            adapter.getItems().add(0, model)
            adapter.notifyDataSetChanged()
        }
    }

    fun onEventMainThread(event: PointFocusEvent) {
        val size = adapter.getItems().size
        // Walks backward so removeAt(i) only shifts rows already checked; every match is removed,
        // not just the first.
        for (i in size - 1 downTo 0) {
            val model = adapter.getItems()[i]
            if (model is RoutePointBaseViewModel) {
                // Each id matches only when positive, so unset ids never match; with both pids 0
                // and both localIds 5, the row is removed by localId.
                val byLocalId = model.point.localId > 0 && model.point.localId == event.point.localId
                val byPid = model.point.pid > 0 && model.point.pid == event.point.pid
                if (byLocalId || byPid) {
                    adapter.getItems().removeAt(i)
                    adapter.notifyDataSetChanged()
                    if (CollectionUtils.isEmpty(adapter.getItems())) {
                        showNoData()
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the click binding made in initView.
        RecyclerViewClickBinder.unbind(recyclerView)
    }

    override fun isPullRefreshEnabled(): Boolean {
        return true
    }

    override fun onResume() {
        super.onResume()
        resumeRefresher.refreshUserId()
    }

    companion object {

        /**
         * Passing true makes a tap return the chosen point to the caller instead of browsing.
         */
        fun newInstance(searchSelect: Boolean): CollectionListFragment {
            return CollectionListFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("key_search_select", searchSelect)
                }
            }
        }
    }
}
