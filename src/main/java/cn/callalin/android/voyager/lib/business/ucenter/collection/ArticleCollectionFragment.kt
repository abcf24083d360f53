/*
 * Shows the signed-in user's collected articles as a paged list and lets the user remove one with
 * a long press. requestData turns each page from LikeListApi into ArticleItemViewModels, and
 * ArticleCollectionAdapter renders them through ArticleItemView and ArticleItemViewHolder. The
 * adapter's item list is shared state: the ZanManager callback and the long-press flow both delete
 * from it in place, notify the adapter, and then either show an empty state or reload when nothing
 * is left. initView registers the click binder and the callback that onDestroyView removes, so the
 * two must stay paired.
 */
package cn.callalin.android.voyager.lib.business.ucenter.collection

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.utils.CollectionUtils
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
import cn.callalin.android.voyager.lib.business.ucenter.item.article.ArticleItemView
import cn.callalin.android.voyager.lib.business.ucenter.item.article.ArticleItemViewHolder
import cn.callalin.android.voyager.lib.business.ucenter.item.article.ArticleItemViewModel
import cn.callalin.android.voyager.lib.framework.dialog.CommonDialog
import cn.callalin.android.voyager.lib.framework.dialog.LoadingDialogManager
import cn.callalin.android.voyager.lib.framework.login.LoginStateTracker
import cn.callalin.android.voyager.lib.framework.login.Refreshable
import cn.callalin.android.voyager.lib.framework.route.RecyclerViewClickBinder
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.ToastUtils

class ArticleCollectionFragment : VygPaginationFragment<VygBaseItemViewModel>(), RecyclerViewClickBinder.ItemLongClickListener {
    // Drops an article from the list once it is no longer collected; reloads when one is collected
    private val commentListener = object : ZanCallback(FeedType.Content.ARTICLE) {
        // objId is compared with getArticleId of each item. Only the first match is removed, and
        // the early return keeps the cached count from indexing past the shortened list. If no
        // item matches, nothing changes.
        override fun onZan(objId: Long, objType: FeedType.Content, zan: Boolean) {
            if (!zan) {
                var index = 0
                val count = adapter.items.size
                while (index < count) {
                    // Every item is cast to ArticleItemViewModel, so the list must hold only
                    // article models for this loop to run.
                    val itemModel = adapter.items[index]
                            as ArticleItemViewModel

                    if (itemModel.article.getArticleId() == objId) {
                        adapter.items.removeAt(index)
                        adapter.notifyDataChanged()
                        // Removing the last item switches to the no-data view rather than
                        // reloading.
                        if (CollectionUtils.isEmpty(adapter.items)) {
                            showNoData()
                        }
                        return
                    }

                    index++
                }
            } else {
                // Collecting an article reloads the whole list instead of inserting one item.
                refresh()
            }
        }
    }

    /**
     * Whenever this tracker reports a login change, the list reloads for the current user.
     * onResume is where the tracker is asked to check.
     */
    private val refreshHelper = LoginStateTracker(object : Refreshable {
        override fun onLoginStateChanged() {
            this@ArticleCollectionFragment.refresh()
        }
    })

    override fun getStatName(): String {
        return "文章收藏列表"
    }

    override fun initView(view: View?) {
        super.initView(view)

        // The 10dp top padding, with clipToPadding off, leaves a gap above the first item while
        // still letting items scroll through that gap.
        recyclerView.setPadding(0, DisplayUtils.dpToPx(10f), 0, 0)
        recyclerView.setClipToPadding(false)

        RecyclerViewClickBinder.bind(recyclerView).setItemLongClickListener(this)

        // The callback is added here and removed in onDestroyView, so it only edits the adapter
        // while this view exists.
        ZanManager.addCallback(commentListener)
    }

    override fun requiresLogin(): Boolean {
        return true
    }

    override fun onItemLongClick(recyclerView: RecyclerView?, position: Int, v: View?): Boolean {
        // The click position runs one ahead of the adapter index, so a press at position 3 reads
        // item 2. Any model that is not an article falls through to return false and leaves the
        // press unconsumed.
        val model = adapter.getItem(position - 1)
        if (model is ArticleItemViewModel) {
            val articleEntity = model.article
            val dialog = CommonDialog(context, CommonDialog.Params("确定取消收藏吗？", "我再想想", "取消收藏", object : CommonDialog.ButtonListener() {
                override fun onRightClick() {
                    LoadingDialogManager(activity).show(object : LoadingDialogManager.Task {
                        override fun run() {
                            var result = false
                            try {
                                // Any exception from the request is swallowed and leaves result
                                // false, which leads to the failure toast.
                                result = LikeApi().unlikeArticle(articleEntity.getArticleId())
                            } catch (e: Exception) {
                            }

                            if (result) {
                                ToastUtils.showToast("取消收藏成功~")
                                // The list edit is wrapped in runIfAlive and a
                                // destroyed-or-detached check, so it does not touch the adapter
                                // after the view is torn down.
                                runIfAlive(Runnable {
                                    if (!isDestroyedOrDetached) {
                                        // The index comes from the original click position, not
                                        // from a lookup by model. A press at position 5 removes
                                        // item 4, and the bounds check only skips indices that are
                                        // past the end of the current list.
                                        val index = position - 1
                                        if (index >= 0 && adapter.items.size > index) {
                                            adapter.items.removeAt(index)
                                            adapter.notifyDataChanged()
                                        }
                                        if (CollectionUtils.isEmpty(adapter.items)) {
                                            // An emptied list reloads the first page here, while
                                            // onZan shows the no-data view in the same case.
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
    override fun requestData(model: PageModel): List<VygBaseItemViewModel> {
        // Page number and page size pass straight from PageModel to the API. A null result becomes
        // an empty list, and API failures propagate as the declared exceptions.
        val articles = LikeListApi().listArticles(model.getPage(), model.getPageSize())

        var rs = ArrayList<VygBaseItemViewModel>()

        if (articles != null) {
            for (articleEntity in articles) {
                val articleItemViewModel = ArticleItemViewModel(articleEntity)
                rs.add(articleItemViewModel)
            }
        }
        return rs
    }

    override fun createAdapter(): BaseItemAdapter<*> {
        return ArticleCollectionAdapter()
    }

    class ArticleCollectionAdapter : BaseItemAdapter<VygBaseItemViewModel>() {
        /**
         * Every view type gets an ArticleItemView, and the presenter cast below depends on that.
         */
        override fun createCustomItemView(parent: ViewGroup, viewType: Int): ItemView {
            return ArticleItemView(parent)
        }

        override fun createCustomPresenter(itemView: ItemView, viewType: Int): BaseItemPresenter<*, *> {
            return ArticleItemViewHolder(itemView as ArticleItemView)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        RecyclerViewClickBinder.unbind(recyclerView)
        // These calls mirror the binding and registration done in initView.
        ZanManager.removeCallback(commentListener)
    }

    override fun onResume() {
        super.onResume()
        // Each resume asks the tracker to check the user. A login change then reaches refresh
        // through the Refreshable given to refreshHelper.
        refreshHelper.refreshUserId()
    }
}
