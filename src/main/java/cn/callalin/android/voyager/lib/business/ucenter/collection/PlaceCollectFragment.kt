/*
 * Shows the user's collected places as a paginated list that requires login, building each page
 * from LikeListApi results wrapped in PlaceListItemViewModel. A long press asks for confirmation,
 * then un-collects the place inside a LoadingDialogManager task and posts the row removal to the
 * main thread. In search-select mode a tap returns the chosen place to the calling activity as a
 * result and finishes it. A ZanCallback registered in initView and removed in onDestroyView keeps
 * the rows in step with collect events raised elsewhere, and a LoginStateTracker checked on every
 * resume reloads the list when the login state changes.
 */
package cn.callalin.android.voyager.lib.business.ucenter.collection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.MainThreadUtils
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.comment.ZanCallback
import cn.callalin.android.voyager.lib.business.comment.ZanManager
import cn.callalin.android.voyager.lib.business.comment.like.LikeApi
import cn.callalin.android.voyager.lib.business.comment.like.LikeListApi
import cn.callalin.android.voyager.lib.business.feedlist.FeedType
import cn.callalin.android.voyager.lib.business.place.list.item.PlaceListItemPresenter
import cn.callalin.android.voyager.lib.business.place.list.item.PlaceListItemView
import cn.callalin.android.voyager.lib.business.place.list.item.PlaceListItemViewModel
import cn.callalin.android.voyager.lib.framework.dialog.CommonDialog
import cn.callalin.android.voyager.lib.framework.dialog.LoadingDialogManager
import cn.callalin.android.voyager.lib.framework.login.LoginStateTracker
import cn.callalin.android.voyager.lib.framework.login.Refreshable
import cn.callalin.android.voyager.lib.framework.route.RecyclerViewClickBinder
import cn.callalin.android.voyager.lib.util.ToastUtils
import java.io.Serializable

class PlaceCollectFragment : VygPaginationFragment<PlaceListItemViewModel>(), RecyclerViewClickBinder.ItemClickListener, RecyclerViewClickBinder.ItemLongClickListener {

    /**
     * Read from the arguments only on first access; missing arguments or a missing key give false,
     * which means normal browsing.
     */
    private val isFromSearchSelect by lazy {
        arguments?.getBoolean("key_search_select", false) ?: false
    }

    override fun getStatName() = "场地收藏列表"

    override fun initView(view: View?) {
        super.initView(view)
        // Long click is always bound, but item click only in search-select mode, so in normal
        // browsing a tap does nothing here.
        val binder = RecyclerViewClickBinder.bind(recyclerView)
                .setItemLongClickListener(this)
        if (isFromSearchSelect) {
            binder.setItemClickListener(this)
        }
        // Must stay paired with removeCallback in onDestroyView, or the callback would keep
        // touching the adapter of a destroyed view.
        ZanManager.addCallback(commentListener)
    }

    override fun requiresLogin() = true

    override fun onDestroyView() {
        super.onDestroyView()
        RecyclerViewClickBinder.unbind(recyclerView)
        ZanManager.removeCallback(commentListener)
    }

    override fun requestData(model: PageModel?): MutableList<PlaceListItemViewModel>? {
        // The page model must be non-null; a null API result yields an empty list rather than
        // null.
        val list = LikeListApi().listPlaces(model!!.page, model.pageSize)
        val retList = ArrayList<PlaceListItemViewModel>()
        list?.forEach {
            retList.add(PlaceListItemViewModel(it))
        }
        return retList
    }

    override fun createAdapter(): BaseItemAdapter<*> = PlaceCollectAdapter()

    override fun onItemClick(view: RecyclerView?, position: Int, itemView: View?) {
        // Removes the header count plus one more row from the adapter position, e.g. position 3
        // with headerCount 1 gives item index 1; positions inside that offset give a negative
        // index and are ignored.
        val i = position - 1 - headerCount
        if (i >= 0) {
            val viewModel = adapter.getItem(i) as VygBaseItemViewModel?
            if (viewModel != null && viewModel is PlaceListItemViewModel) {
                val intent = Intent()
                // The caller reads the selected place from this extra; the result must be set
                // before the activity finishes.
                intent.putExtra("key_search_selected_collect_data", viewModel.place as Serializable)
                activity?.setResult(Activity.RESULT_OK, intent)
                finishActivity()
            }
        }
    }

    override fun onItemLongClick(view: RecyclerView?, position: Int, itemView: View?): Boolean {
        val i = position - 1 - headerCount
        if (i >= 0) {
            val viewModel = adapter.getItem(i)
            if (viewModel is PlaceListItemViewModel) {
                CommonDialog(context, CommonDialog.Params("确定取消收藏吗？", "我再想想", "取消收藏", object : CommonDialog.ButtonListener() {
                    override fun onRightClick() {
                        LoadingDialogManager(activity).show(object : LoadingDialogManager.Task {
                            override fun run() {
                                // Any exception from the request is treated like a failed request
                                // and shows the failure toast.
                                val successful = try {
                                    LikeApi().unlikePlace(viewModel.place.siteId)
                                } catch (e: Exception) {
                                    false
                                }
                                if (successful) {
                                    ToastUtils.showToast("取消收藏成功~")
                                    MainThreadUtils.post(Runnable {
                                        // The post can run after the fragment is gone, so the
                                        // adapter is touched only while it is still alive.
                                        if (!isDestroyedOrDetached) {
                                            // Guards against an index that is now out of range,
                                            // for example after the ZanCallback has already
                                            // removed rows.
                                            if (adapter.items.size > i) {
                                                adapter.items.removeAt(i)
                                                adapter.notifyDataSetChanged()
                                            }
                                            if (CollectionUtils.isEmpty(adapter.items)) {
                                                // Once the last row is removed, the first page is
                                                // reloaded instead of leaving an empty list.
                                                loadFirstPage(true)
                                            }
                                        }
                                    })
                                } else {
                                    ToastUtils.showToast("取消收藏失败~")
                                }
                            }

                        }, "")
                    }
                })).show()
                // Returns true only when a confirmation dialog was shown; other positions leave
                // the long press unconsumed.
                return true
            }
        }
        return false
    }

    class PlaceCollectAdapter : BaseItemAdapter<VygBaseItemViewModel>() {

        override fun createCustomItemView(parent: ViewGroup?, viewType: Int): ItemView =
                PlaceListItemView(parent!!)

        override fun createCustomPresenter(item: ItemView?, viewType: Int): BaseItemPresenter<*, *> =
                PlaceListItemPresenter(item as PlaceListItemView)

    }


    /**
     * Created when the fragment is constructed, so it already exists when initView registers it.
     */
    private val commentListener = object : ZanCallback(FeedType.Content.PLACE) {
        override fun onZan(siteId: Long, objType: FeedType.Content, zan: Boolean) {
            // Un-collecting drops only the first row with a matching siteId and then stops, so the
            // removal never iterates over shifted indexes; collecting a place triggers a full
            // refresh instead.
            if (!zan) {
                val size = adapter.items.size
                for (index in 0 until size) {
                    // Assumes every adapter item is a PlaceListItemViewModel, which holds for rows
                    // built by requestData.
                    val viewModel = adapter.items[index] as PlaceListItemViewModel
                    if (viewModel.place.siteId == siteId) {
                        adapter.items.removeAt(index)
                        adapter.notifyDataSetChanged()
                        if (CollectionUtils.isEmpty(adapter.items)) {
                            // Unlike the long-press path, which reloads the first page, this path
                            // only switches to the no-data state.
                            showNoData()
                        }
                        break
                    }
                }
            } else {
                refresh()
            }
        }
    }

    override fun isPullRefreshEnabled(): Boolean {
        return true
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume; the tracker's onLoginStateChanged callback reloads the list.
        refreshHelper.refreshUserId()
    }

    /**
     * Its callback runs refresh() when refreshUserId in onResume detects a login state change.
     */
    private val refreshHelper = LoginStateTracker(object : Refreshable {
        override fun onLoginStateChanged() = refresh()
    })

    companion object {
        // The flag stored here is what isFromSearchSelect reads later.
        fun newInstance(fromSearchSelect: Boolean) = PlaceCollectFragment().apply {
            val args = Bundle()
            args.putBoolean("key_search_select", fromSearchSelect)
            arguments = args
        }
    }
}
