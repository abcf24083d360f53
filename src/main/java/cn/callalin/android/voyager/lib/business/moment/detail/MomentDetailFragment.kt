/*
 * Shows one moment as a paginated list: a header row built from the moment, followed by its
 * comments. On the first page, buildItems fetches the moment through MomentApi. It then either
 * adds a no-comments placeholder and stops, or lists that page's comments through CommentListApi.
 * onPageLoaded then binds the header views from the first item. After that, comment add and delete
 * events from EventBus, like changes from ZanManager and login or logout broadcasts either edit
 * adapter.dataList in place or call refresh. The handlers assume index 0 holds the header and
 * comments start at index 1. The three registrations made in initView are undone in onDestroy, so
 * any new listener needs the same pairing.
 */
package cn.callalin.android.voyager.lib.business.moment.detail

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.DeviceUtils
import cn.callalin.android.image.loader.ImageLoader
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.comment.CommentPoster
import cn.callalin.android.voyager.lib.business.comment.ZanCallback
import cn.callalin.android.voyager.lib.business.comment.ZanManager
import cn.callalin.android.voyager.lib.business.comment.base.api.CommentListApi
import cn.callalin.android.voyager.lib.business.comment.list.item.CommentItemViewModel
import cn.callalin.android.voyager.lib.business.feedlist.FeedType
import cn.callalin.android.voyager.lib.business.moment.api.MomentApi
import cn.callalin.android.voyager.lib.business.moment.detail.item.viewmodel.MomentHeaderViewModel
import cn.callalin.android.voyager.lib.business.moment.model.Moment
import cn.callalin.android.voyager.lib.business.ucenter.follow.FollowHelper
import cn.callalin.android.voyager.lib.framework.event.CommentDeletedEvent
import cn.callalin.android.voyager.lib.framework.event.CommentEvent
import cn.callalin.android.voyager.lib.framework.event.FollowEvent
import cn.callalin.android.voyager.lib.framework.event.StampEvent
import cn.callalin.android.voyager.lib.framework.dialog.CommonDialog
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import cn.callalin.android.voyager.lib.framework.popup.MenuItem
import cn.callalin.android.voyager.lib.framework.popup.PopupMenuHelper
import cn.callalin.android.voyager.lib.util.DateUtils
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.StatusBarHelper
import cn.callalin.android.voyager.lib.util.ToastUtils

import de.greenrobot.event.EventBus

import kotlinx.android.synthetic.main.vyg__common_custom_toolbar.*
import kotlinx.android.synthetic.main.vyg__moment_detail_fragment.*

class MomentDetailFragment : VygPaginationFragment<VygBaseItemViewModel>() {

    // Falls back to 0 when there are no arguments, which checkArguments then rejects.
    private val momentId: Long by lazy { arguments?.getLong("key.moment.id") ?: 0L }
    // The safe cast yields null both when the key is absent and when the stored value is not a
    // VygUserInfo.
    private val replayUserInfo: VygUserInfo? by lazy { arguments?.getSerializable("key.moment.replay.user") as? VygUserInfo }
    // Bundle.getLong returns 0 for an absent key, so this is null when the key is absent;
    // newInstance omits the key when commentId is null.
    private val replyCommentId: Long? by lazy { arguments?.takeIf { it.containsKey("key.comment.id") }?.getLong("key.comment.id") }

    // Set from arguments in initView; a positive value makes bindHeader scroll to the comments
    // once and then reset it to 0, so a later rebind does not scroll again.
    private var jumpSection = 0
    override fun getHeaderLayoutId(): Int = R.layout.vyg__common_custom_toolbar
    override fun getContentLayoutId(): Int = R.layout.vyg__moment_detail_fragment

    // Only a positive moment id counts as valid.
    override fun checkArguments(): Boolean {
        return momentId > 0
    }

    override fun initView(view: View?) {
        setStatusBarDark(true)
        jumpSection = arguments?.getInt("key.jumpSection") ?: 0
        super.initView(view)
        setupToolbar()

        backIv.setOnClickListener { goBack() }
        // A top-level comment on the moment: parent comment id 0 and no target user.
        postCommentTv.setOnClickListener { CommentPoster.startReply(FeedType.Content.MOMENT.type, momentId, 0L, null) }
        // The reply composer opens right away only when both a reply user and a comment id were
        // passed; if either is missing, nothing opens.
        replayUserInfo?.let { user ->
            replyCommentId?.let { CommentPoster.startReply(FeedType.Content.MOMENT.type, momentId, it, user) }
        }

        // Each registration here has a matching removal in onDestroy; EventBus delivers to the
        // onEventMainThread methods below.
        ZanManager.addCallback(commentListener)
        EventBus.getDefault().register(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction("cn.callalin.android.account.ACTION_LOGINED")
        intentFilter.addAction("cn.callalin.android.account.ACTION_LOGOUT")
        // Both account actions lead to refresh() in loginReceiver, so the like state and follow or
        // owner controls are rebuilt for the new account.
        CallalinConfig.getBroadcastManager().registerReceiver(loginReceiver, intentFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        ZanManager.removeCallback(commentListener)
        EventBus.getDefault().unregister(this)
        CallalinConfig.getBroadcastManager().unregisterReceiver(loginReceiver)
    }

    // With pull-to-refresh off, reloads come only from refresh() calls such as the login
    // receiver's.
    override fun isPullRefreshEnabled(): Boolean {
        return false
    }

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun requestData(pageModel: PageModel): MutableList<VygBaseItemViewModel>? {
        return buildItems(pageModel)
    }

    override fun onPageLoaded(list: MutableList<VygBaseItemViewModel>?, pageModel: PageModel) {
        super.onPageLoaded(list, pageModel)
        // Only the first page carries the header, so later pages leave the toolbar and header
        // views untouched.
        if (pageModel.isFirstPage) {
            // With no rows there is no header to bind, so the plain toolbar and white status bar
            // stay in place.
            if (CollectionUtils.isEmpty(list)) {
                common_toolbar.visibility = View.VISIBLE
                setStatusBarDark(true)
            } else {
                common_toolbar.visibility = View.GONE
                setStatusBarDark(false)
                // Not empty here; on the first page buildItems always puts the
                // MomentHeaderViewModel first.
                val firstItem = list!!.first()
                if (firstItem is MomentHeaderViewModel) {
                    bindHeader(firstItem.moment)
                }
            }
        }
    }

    override fun createAdapter(): BaseItemAdapter<*> = MomentDetailItem()

    private fun setupToolbar() {
        common_toolbar.titleView.text = "动态详情"
        common_toolbar.setLeftIconClickListener { goBack() }

        // Moves the toolbar down by the status bar height; the cast requires the toolbar's parent
        // to be a LinearLayout.
        val statusBarHeight = DeviceUtils.getStatusBarHeight()
        (common_toolbar.layoutParams as LinearLayout.LayoutParams).topMargin = statusBarHeight
    }

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    private fun buildItems(pageModel: PageModel): MutableList<VygBaseItemViewModel> {
        val itemList = mutableListOf<VygBaseItemViewModel>()
        if (pageModel.isFirstPage) {
            // 第一页添加 header
            val moment = MomentApi().getMoment(momentId)
            itemList.add(MomentHeaderViewModel(moment))

            // 动态没有任何评论 特殊处理 添加暂无评论
            if (moment.commentCnt == 0) {
                itemList.add(VygBaseItemViewModel(VygBaseItemViewModel.Type.COMMENT_LIST_NO_DATA))
                return itemList
            }
        }

        // A failed request throws, so the page shows the error instead of an empty list.
        val commentList = CommentListApi().listMomentComments(momentId, pageModel.getPage())
        for (comment in commentList) {
            itemList.add(CommentItemViewModel(comment, momentId))
        }

        return itemList
    }

    // Each of these three states hides the content layout, so the header area does not show
    // through the loading, error or no-data view.
    override fun showLoading() {
        super.showLoading()
        contentLayoutView.visibility = View.GONE
    }

    override fun showNetworkError() {
        super.showNetworkError()
        contentLayoutView.visibility = View.GONE
    }

    override fun showNoData() {
        super.showNoData()
        contentLayoutView.visibility = View.GONE
    }

    override fun shouldScrollToTopOnRefresh(): Boolean {
        return true
    }

    private fun bindHeader(moment: Moment) {
        // The author sees a "more" menu with delete and no follow button; other users see the
        // follow button bound to the author.
        if (AccountHelper.isCurrentUser(moment.author.uid)) {
            followTv.visibility = View.GONE
            moreIv.visibility = View.VISIBLE

            moreIv.setOnClickListener { view ->
                val menuItems = ArrayList<MenuItem>()
                // Choosing "删除" opens a confirm dialog, and only the right-hand "确认" button runs
                // deleteMoment.
                menuItems.add(MenuItem("删除", View.OnClickListener {
                    CommonDialog(context, CommonDialog.Params("是否确认删除动态？", "取消", "确认", object : CommonDialog.ButtonListener() {
                        override fun onRightClick() {
                            deleteMoment()
                        }
                    })).show()
                }))

                PopupMenuHelper.showMenu(view, menuItems)
            }

        } else {
            moreIv.visibility = View.GONE
            followTv.visibility = View.VISIBLE
            FollowHelper.bindFollowButton(followTv, moment.author)
        }

        shareTv.setOnClickListener(ShareClickListener(moment))

        // Avatar, its profile click and the nickname are set only when the author is non-null.
        moment.author?.let {
            ImageLoader.displayImage(avatarIv, it.avatar, 0, 0, null)
            avatarIv.setOnClickListener(AvatarClickListener(it))
            nameTv.text = it.nickName
        }

        momentTimeTv.text = DateUtils.formatRelativeTime(moment.createTime)

        // 纯文字动态没有图片
        if (CollectionUtils.isEmpty(moment.images) && moment.video == null) {
            val layoutParams = bgView.layoutParams
            layoutParams.height = DisplayUtils.dpToPx(104f)
            bgView.requestLayout()
        } else {    // 有图片或者视频
            // Removing before adding keeps a repeat bindHeader, such as after a refresh, from
            // attaching the listener twice.
            recyclerView.removeOnScrollListener(scrollListener)
            recyclerView.addOnScrollListener(scrollListener)
        }

        // 跳转到评论位置 增加延迟
        if (jumpSection > 0) {
            // The 100 ms delay gives the list time to lay out the new rows before scrolling brings
            // adapter position 2 into view.
            runIfAliveDelayed(Runnable {
                recyclerView.smoothScrollToPosition(2)
                jumpSection = 0
            }, 100)
        }
    }

    // Running sum of vertical scroll since the listener was attached, in pixels.
    private var scrollOffset = 0
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Height is 180dp minus min(offset, 76dp), with the offset first converted to dp. An
            // offset of 30dp gives 150dp, and 200dp hits the floor of 104dp, the same height used
            // for text-only moments. At or below zero the height is left alone.
            scrollOffset += dy
            if (scrollOffset > 0) {
                val minHeight = Math.min(scrollOffset, DisplayUtils.dpToPx(76F))
                bgView.layoutParams.height = DisplayUtils.dpToPx(180F) - minHeight
                bgView.requestLayout()
            }
        }
    }

    // The loading dialog shows on the calling thread, and the API call runs through
    // CallalinConfig.executeTask. Every outcome posts back through runIfAlive, which dismisses the
    // dialog. A false result and an exception give the same failure toast. Success posts a
    // StampEvent carrying momentId and then leaves the screen.
    private fun deleteMoment() {
        showLoadingDialog()
        CallalinConfig.executeTask(Runnable {
            try {
                if (MomentApi().deleteMoment(momentId)) {
                    runIfAlive(Runnable {
                        dismissLoadingDialog()
                        ToastUtils.showToast("删除成功")
                        EventBus.getDefault().post(StampEvent(momentId))
                        goBack()
                    })
                } else {
                    runIfAlive(Runnable {
                        dismissLoadingDialog()
                        ToastUtils.showToast("删除失败")
                    })
                }
            } catch (e: Exception) {
                runIfAlive(Runnable {
                    dismissLoadingDialog()
                    ToastUtils.showToast("删除失败")
                })
            }
        })
    }

    /**
     * 监听评论事件（新增评论）
     */
    fun onEventMainThread(event: CommentEvent) {
        // Applies only when the event's index is the moment type and its time field equals this
        // momentId.
        if (event.index == FeedType.Content.MOMENT.type && event.time == momentId) {
            // Needs the header plus at least one row (a comment or the placeholder); otherwise the
            // event is ignored.
            if (adapter.dataList.size > 1) {

                // 评论数加1
                val header = adapter.dataList.first()
                if (header is MomentHeaderViewModel) {
                    header.moment.addCommentCnt(1)
                }

                // 插入到评论列表顶部
                val commentItem = CommentItemViewModel(event.comment, momentId)
                // Example: [H, NO_DATA] becomes [H, new]; [H, a, b] becomes [H, new, a, b].
                if (adapter.dataList[1].type == VygBaseItemViewModel.Type.COMMENT_LIST_NO_DATA) { // 暂无评论 替换一下布局
                    adapter.dataList[1] = commentItem
                } else {
                    adapter.dataList.add(1, commentItem)
                }
                adapter.notifyDataSetChanged()

                // 滑动到最新的评论
                recyclerView.smoothScrollToPosition(2)
            }
        }
    }

    /**
     * 监听评论事件（删除评论）
     */
    fun onEventMainThread(event: CommentDeletedEvent) {
        // Same matching rule as for added comments: moment type and time equal to momentId.
        if (event.index == FeedType.Content.MOMENT.type && event.time == momentId) {
            if (adapter.dataList.size > 1) {

                // 评论数减1
                val header = adapter.dataList.first()
                if (header is MomentHeaderViewModel) {
                    header.moment.addCommentCnt(-1)
                    // When the count reaches 0 the placeholder is appended before the removal. For
                    // example, with count 1, [H, a] becomes [H, a, NO_DATA] and then [H, NO_DATA].
                    if (header.moment.commentCnt == 0) {
                        adapter.dataList.add(VygBaseItemViewModel(VygBaseItemViewModel.Type.COMMENT_LIST_NO_DATA))
                    }
                }

                // 从列表中删除当前这条评论
                for ((index, commentItem) in adapter.dataList.withIndex()) {
                    if (commentItem is CommentItemViewModel && commentItem.comment.commentId == event.commentId) {
                        // Only the first matching comment is removed; the break stops the loop
                        // right after the list is changed under its iterator.
                        adapter.dataList.removeAt(index)
                        break
                    }
                }
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * 更新动态点赞状态
     */
    private val commentListener = object : ZanCallback(FeedType.Content.MOMENT) {
        override fun onZan(objId: Long, objType: FeedType.Content, liked: Boolean) {
            for ((index, item) in adapter.dataList.withIndex()) {
                // momentId == objId does not depend on the loop, so for another object no row is
                // touched.
                if (item is MomentHeaderViewModel && momentId == objId) {
                    if (item.moment.liked && !liked) {
                        item.moment.addLikeCnt(-1)
                    } else if (!item.moment.liked && liked) {
                        item.moment.addLikeCnt(1)
                    }
                    item.moment.liked = liked

                    // 更新头像列表
                    if (item.moment.likedUsers == null) {
                        item.moment.likedUsers = ArrayList()
                    }
                    val currentUser = AccountHelper.getCurrentUser()
                    currentUser?.let { user ->
                        if (liked) {
                            // If the current user is already in the list, onZan returns at once
                            // and updateItem is not called.
                            if (item.moment.likedUsers.any { it.uid == user.callalinId }) {
                                return
                            }
                            val userInfo = AccountHelper.getUserInfo()
                            userInfo?.let {
                                // Inserted at index 0, so the current user's avatar comes first.
                                item.moment.likedUsers.add(0, it)
                            }
                        } else {
                            // Removes every entry with the current user's id through the iterator,
                            // which allows removal during iteration.
                            val iterator = item.moment.likedUsers.iterator()
                            while (iterator.hasNext()) {
                                if (iterator.next().uid == user.callalinId) {
                                    iterator.remove()
                                }
                            }
                        }

                        // Re-renders only the header row at its index instead of the whole list.
                        updateItem(index, item)
                    }
                    break
                }
            }
        }
    }

    /**
     * 更新关注状态
     */
    fun onEventMainThread(event: FollowEvent) {
        // Any FollowEvent updates followTv with event.type; the event is not matched against this
        // moment's author.
        FollowHelper.setFollowState(followTv, event.type)
    }

    private val loginReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "cn.callalin.android.account.ACTION_LOGINED" || intent.action == "cn.callalin.android.account.ACTION_LOGOUT") {
                refresh()
            }
        }
    }

    // true gives the white status bar used with the plain toolbar; false calls
    // setStatusBarDarkText with false while the header is shown.
    private fun setStatusBarDark(dark: Boolean) {
        if (dark) {
            StatusBarHelper.setStatusBarWhite(activity)
        } else {
            StatusBarHelper.setStatusBarDarkText(activity, false)
        }
    }

    override fun getStatName(): String = "动态图文详情页"

    companion object Factory {

        /**
         * section is stored under "key.jumpSection", and the reply user only when non-null.
         */
        fun newInstance(momentId: Long, section: Int, commentId: Long?, replayUser: VygUserInfo?): MomentDetailFragment
                = MomentDetailFragment().apply {
            arguments = Bundle().apply {
                putLong("key.moment.id", momentId)
                putInt("key.jumpSection", section)
                commentId?.let { putLong("key.comment.id", it) }
                replayUser?.let { putSerializable("key.moment.replay.user", it) }
            }
        }

    }

}
