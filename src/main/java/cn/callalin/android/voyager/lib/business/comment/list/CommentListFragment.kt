/*
 * Lists the comments of one entity, identified by an id and a type, as a paginated list. onCreate
 * reads the id, type and count from the arguments. requestData maps each page of CommentListApi
 * results to item view models, and the header text tracks commentCount. The view registers with
 * EventBus, and onDestroy unregisters it. Comment-added and comment-deleted events for this same
 * type and id change the count by one and reload the list. The reply and share buttons start
 * CommentPoster or a loading task that fetches and shares the moment.
 */
package cn.callalin.android.voyager.lib.business.comment.list

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.MainThreadUtils
import cn.callalin.android.core.utils.ViewUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.business.comment.CommentPoster
import cn.callalin.android.voyager.lib.business.comment.base.api.CommentListApi
import cn.callalin.android.voyager.lib.business.comment.list.item.CommentItemViewModel
import cn.callalin.android.voyager.lib.business.feedlist.FeedType
import cn.callalin.android.voyager.lib.business.moment.api.MomentApi
import cn.callalin.android.voyager.lib.business.moment.detail.MomentDetailItem
import cn.callalin.android.voyager.lib.framework.dialog.LoadingDialogManager
import cn.callalin.android.voyager.lib.framework.event.CommentDeletedEvent
import cn.callalin.android.voyager.lib.framework.event.CommentEvent
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.share.ShareHelper
import cn.callalin.android.voyager.lib.util.ToastUtils
import de.greenrobot.event.EventBus

internal open class CommentListFragment : VygPaginationFragment<CommentItemViewModel>() {

    private var entityId: Long = 0
    /**
     * This default is kept only when the arguments lack key_entity_type.
     */
    private var entityType = FeedType.Content.MOMENT.type
    private var headerView: TextView? = null

    /**
     * Protected so the video subclass can display the same count in its own view.
     */
    protected var commentCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments!!
        entityId = arguments.getLong("key_entity_id")
        if (arguments.containsKey("key_entity_type")) {
            entityType = arguments.getInt("key_entity_type")
        }
        commentCount = arguments.getInt("key_entity_count")
    }

    override fun initView(contentView: View) {
        super.initView(contentView)
        bindClickListeners()
        //监听评论成功和评论删除成功事件
        EventBus.getDefault().register(this)
    }

    override fun onPageLoaded(result: List<CommentItemViewModel>, pageModel: PageModel) {
        // Any click listener on the content view is cleared before the base class shows the page.
        contentView.setOnClickListener(null)
        super.onPageLoaded(result, pageModel)
    }

    override fun showNoDataState() {
        super.showNoDataState()
        errorView.setNoData(getNoDataText(), R.drawable.vyg__icon_no_data)
    }

    override fun getNoDataText(): String {
        return "暂无回复"
    }

    override fun onNoDataClick() {

    }

    protected override fun getContentLayoutId(): Int {
        return R.layout.vyg__comment_list_fragment
    }

    override fun createHeaderView(): View? {
        headerView = ViewUtils.inflate(recyclerView as ViewGroup, R.layout.vyg_comment_list_header) as TextView
        // The header is filled from the count read in onCreate as soon as it is inflated.
        updateCommentCount(commentCount)
        return headerView
    }

    /**
     * Example: count 3 shows the header with the formatted hint for 3. Count 0 or below hides the
     * header, which can happen after a delete from 0 to -1. The count is still stored when
     * headerView is null, but not once the fragment is destroyed or detached.
     */
    open fun updateCommentCount(count: Int) {
        if (!isDestroyedOrDetached) {
            commentCount = count
            if (headerView != null) {
                if (count > 0) {
                    headerView!!.visibility = View.VISIBLE
                    headerView!!.text = getString(R.string.vyg__comment_count_hint, count)
                } else {
                    headerView!!.visibility = View.GONE
                }
            }
        }
    }

    private fun bindClickListeners() {
        requireView().findViewById<View>(R.id.commentHintTv).setOnClickListener {
            submitReply()
        }
        requireView().findViewById<View>(R.id.shareTv).setOnClickListener {
            // The moment is fetched inside the loading task. Sharing is then posted as a runnable
            // that checks again that the fragment is alive, because it may have been destroyed
            // while the request ran. Any failure shows a network-error toast instead.
            LoadingDialogManager(activity).show(object : LoadingDialogManager.Task {
                override fun run() {
                    try {
                        val moment = MomentApi().getMoment(entityId)
                        MainThreadUtils.post(Runnable {
                            if (!isDestroyedOrDetached) {
                                ShareHelper.shareMoment(moment)
                            }
                        })
                    } catch (e: Exception) {
                        ToastUtils.showToast("网络异常，分享失败")
                    }

                }
            }, "分享中")
        }
    }

    private fun submitReply() {
        // requireLogin returning true stops the reply here. Otherwise a reply is started with 0
        // and null as the last two arguments.
        if (AccountHelper.requireLogin("回复")) {
            return
        }
        CommentPoster.startReply(
                entityType,
                entityId,
                0,
                null)
    }

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    override fun requestData(pageModel: PageModel): List<CommentItemViewModel>? {
        // The API is called with the current page number. When CollectionUtils reports the
        // response empty, null is returned instead of an empty list. Otherwise each comment is
        // paired with entityId.
        val response = CommentListApi().requestComments(entityType, entityId, pageModel.page)
        if (CollectionUtils.isNotEmpty(response)) {
            val models = ArrayList<CommentItemViewModel>()
            for (comment in response) {
                models.add(CommentItemViewModel(comment, entityId))
            }
            return models
        } else {
            return null
        }
    }

    override fun createAdapter(): BaseItemAdapter<*> {
        return MomentDetailItem()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This matches the register call in initView.
        EventBus.getDefault().unregister(this)
    }

    //监听评论成功事件
    fun onEventMainThread(event: CommentEvent) {
        // Only events whose index equals entityType and whose time equals entityId apply. Example:
        // a count of 5 becomes 6, the display updates, and refreshData(false) reloads the list.
        if (event.index == entityType && event.time == entityId) {
            commentCount++
            updateCommentCount(commentCount)
            refreshData(false)
        }
    }

    //监听评论删除成功事件
    fun onEventMainThread(event: CommentDeletedEvent) {
        // This mirrors the comment event, but the count goes down by one, for example from 5 to 4.
        if (event.index == entityType && event.time == entityId) {
            commentCount--
            updateCommentCount(commentCount)
            refreshData(false)
        }
    }

    companion object

}
