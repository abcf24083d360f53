/*
 * Shows the signed-in user's collected column videos as a paged list that can be pulled to
 * refresh, and lets the user remove one with a long press. requestData maps each page from
 * LikeListApi to ColumnVideoItemViewModels, which ColumnVideoCollectionAdapter renders through
 * ColumnVideoItemUI and ColumnVideoItemPresenter. The adapter's item list is edited in place from
 * two paths. The ZanManager callback matches items by video id, and the long-press flow finds the
 * clicked model again after the unlike request succeeds. initView registers the click binder and
 * the callback, and onDestroyView removes both, so the two must stay matched.
 */
package cn.callalin.android.voyager.lib.business.ucenter.collection

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.MainThreadUtils
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.column.video.item.ColumnVideoItemPresenter
import cn.callalin.android.voyager.lib.business.column.video.item.ColumnVideoItemUI
import cn.callalin.android.voyager.lib.business.column.video.item.ColumnVideoItemViewModel
import cn.callalin.android.voyager.lib.business.comment.ZanCallback
import cn.callalin.android.voyager.lib.business.comment.ZanManager
import cn.callalin.android.voyager.lib.business.comment.like.LikeApi
import cn.callalin.android.voyager.lib.business.comment.like.LikeListApi
import cn.callalin.android.voyager.lib.business.feedlist.FeedType
import cn.callalin.android.voyager.lib.framework.dialog.CommonDialog
import cn.callalin.android.voyager.lib.framework.dialog.LoadingDialogManager
import cn.callalin.android.voyager.lib.framework.login.LoginStateTracker
import cn.callalin.android.voyager.lib.framework.login.Refreshable
import cn.callalin.android.voyager.lib.framework.route.RecyclerViewClickBinder
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.ToastUtils

class ColumnVideoCollectionFragment : VygPaginationFragment<VygBaseItemViewModel>(), RecyclerViewClickBinder.ItemLongClickListener {
    // Drops a video from the list once it is no longer collected; reloads when one is collected
    private val commentListener = object : ZanCallback(FeedType.Content.COLUMN_VIDEO) {
        // Each item's getVideoId is compared with objId. The first match is removed and the method
        // returns at once, so the cached count never indexes past the shortened list. When nothing
        // matches, the list is left as it is.
        override fun onZan(objId: Long, objType: FeedType.Content, zan: Boolean) {
            if (!zan) {
                var index = 0
                val count = adapter.items.size
                while (index < count) {
                    // The cast requires every item in the list to be a ColumnVideoItemViewModel.
                    val itemModel = adapter.items[index] as ColumnVideoItemViewModel
                    if (itemModel.columnVideo.getVideoId() == objId) {
                        adapter.items.removeAt(index)
                        adapter.notifyDataChanged()
                        if (CollectionUtils.isEmpty(adapter.items)) {
                            // Removing the last item shows the no-data view instead of loading
                            // again.
                            showNoData()
                        }
                        return
                    }
                    index++
                }
            } else {
                // A newly collected video triggers a full reload rather than an insert.
                refresh()
            }
        }
    }

    /**
     * Login changes reported by this tracker reload the list. The tracker is prompted to check the
     * user from onResume.
     */
    private val refreshHelper = LoginStateTracker( object : Refreshable {
        override fun onLoginStateChanged() {
            refresh()
        }
    })

    override fun getStatName(): String {
        return "栏目收藏列表"
    }

    override fun initView(view: View?) {
        super.initView(view)

        // A 10dp top gap with clipToPadding off lets items scroll up through the padding instead
        // of being cut at it.
        recyclerView.setPadding(0, DisplayUtils.dpToPx(10f), 0, 0)
        recyclerView.setClipToPadding(false)

        RecyclerViewClickBinder.bind(recyclerView).setItemLongClickListener(this)

        // Registered here and removed in onDestroyView, so the callback only edits the adapter
        // while the view exists.
        ZanManager.addCallback(commentListener)
    }

    override fun requiresLogin(): Boolean {
        return true
    }

    override fun onItemLongClick(recyclerView: RecyclerView?, position: Int, v: View?): Boolean {
        // The click position is one ahead of the adapter index. The removal below looks the item
        // up again.
        val model = adapter.getItem(position - 1)
        // Only column video models open the dialog and consume the press. Any other model returns
        // false.
        if (model is ColumnVideoItemViewModel) {
            val columnVideo = model.columnVideo
            val dialog = CommonDialog(context, CommonDialog.Params("确定取消收藏吗？", "我再想想", "取消收藏", object : CommonDialog.ButtonListener() {
                override fun onRightClick() {
                    LoadingDialogManager(activity).show(object : LoadingDialogManager.Task {
                        override fun run() {
                            var result = false
                            try {
                                // The unlike call runs inside the loading dialog task. An
                                // exception is swallowed and treated like a false result, which
                                // shows the failure toast.
                                result = LikeApi().unlikeColumnVideo(columnVideo.getVideoId())
                            } catch (e: Exception) {
                            }

                            if (result) {
                                ToastUtils.showToast("取消收藏成功~")
                                // The list edit is posted to the main thread and skipped if by
                                // then the fragment is destroyed or detached.
                                MainThreadUtils.post(Runnable {
                                    if (!isDestroyedOrDetached) {
                                        // indexOf returns -1 once the clicked model is no longer
                                        // in the list, for example after a refresh has replaced
                                        // every model, and the check below then skips the removal.
                                        val index = adapter.items.indexOf(model)
                                        // The item is looked up again because the list may have
                                        // shrunk or reloaded during the request.
                                        if (index >= 0 && adapter.items.size > index) {
                                            adapter.items.removeAt(index)
                                            adapter.notifyDataChanged()
                                        }
                                        if (CollectionUtils.isEmpty(adapter.items)) {
                                            // If that was the last item, the first page loads
                                            // again instead of the no-data view appearing.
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
            }))
            dialog.show()
            return true
        }
        return false
    }


    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun requestData(model: PageModel?): List<VygBaseItemViewModel>? {

        var api: LikeListApi = LikeListApi()

        // model must not be null here. Its page and page size pass straight to the API. A null
        // result yields an empty list, while API errors propagate as the declared exceptions.
        val columnVideos = api.listColumnVideos(model!!.getPage(), model.pageSize)

        var rs = ArrayList<VygBaseItemViewModel>()

        if (columnVideos != null) {
            for (video in columnVideos) {
                // This local model shadows the PageModel parameter inside the loop.
                val model = ColumnVideoItemViewModel(video)
                rs.add(model)
            }
        }
        return rs
    }

    override fun createAdapter(): BaseItemAdapter<*> {
        return ColumnVideoCollectionAdapter()
    }

    class ColumnVideoCollectionAdapter : BaseItemAdapter<VygBaseItemViewModel>() {
        override fun createCustomItemView(parent: ViewGroup?, viewType: Int): ItemView {
            // parent must not be null. Every view type gets a ColumnVideoItemUI, and the presenter
            // cast below relies on that.
            return ColumnVideoItemUI(parent!!)
        }

        override fun createCustomPresenter(itemView: ItemView?, viewType: Int): BaseItemPresenter<*, *> {
            return ColumnVideoItemPresenter(itemView as ColumnVideoItemUI)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        RecyclerViewClickBinder.unbind(recyclerView)
        // These calls undo the binding and the callback registration made in initView.
        ZanManager.removeCallback(commentListener)
    }

    override fun isPullRefreshEnabled(): Boolean {
        // Pull-to-refresh is switched on for this list.
        return true
    }

    override fun onResume() {
        super.onResume()
        // Each resume has the tracker check the current user, and a login change reaches refresh
        // through its Refreshable.
        refreshHelper.refreshUserId()
    }
}
