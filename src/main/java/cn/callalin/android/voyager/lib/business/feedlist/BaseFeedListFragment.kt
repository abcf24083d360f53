/*
 * Keeps the items of a paged feed list in step with likes, comments, deleted comments, stamps and
 * follows made elsewhere in the app. Subclasses supply each page through requestPage, and
 * requestData drops items on later pages whose contentId is already shown as a moment. Listeners
 * are attached in initView and detached in onDestroy: an inner ZanCallback handles like toggles,
 * and the EventBus onEventMainThread methods handle the other events. Most handlers scan
 * adapter.items, change the matching feed item and its moment or column copy, then refresh that
 * row with updateItem. updateLikeState is the shared step that moves the liked flag, both like
 * counts and the liked-users preview together.
 */
package cn.callalin.android.voyager.lib.business.feedlist

import android.view.View
import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.comment.ZanCallback
import cn.callalin.android.voyager.lib.business.comment.ZanManager
import cn.callalin.android.voyager.lib.business.comment.base.Comment
import cn.callalin.android.voyager.lib.business.feedlist.FeedType.Content
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedBaseViewModel
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedColumnVideoViewModel
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedMomentViewModel
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedNormalViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem
import cn.callalin.android.voyager.lib.framework.event.CommentDeletedEvent
import cn.callalin.android.voyager.lib.framework.event.CommentEvent
import cn.callalin.android.voyager.lib.framework.event.FollowEvent
import cn.callalin.android.voyager.lib.framework.event.FollowType
import cn.callalin.android.voyager.lib.framework.event.StampEvent
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.model.DataCount
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import de.greenrobot.event.EventBus

abstract class BaseFeedListFragment : VygPaginationFragment<FeedBaseViewModel>() {
    /**
     * A single instance is kept so that unregisterListeners removes the same object that
     * registerListeners added to ZanManager.
     */
    private val commentListener = FeedCommentListener()

    /**
     * Passes five content kinds to ZanCallback: moment, column video, article, route and point.
     */
    private inner class FeedCommentListener : ZanCallback(Content.MOMENT, Content.COLUMN_VIDEO, Content.ARTICLE, Content.ROUTE, Content.POINT) {
        // The moment, column-video and normal branches match on contentId alone and ignore
        // objType. The moment and column branches leave onZan at the first match. Each of these
        // branches reads the old liked flag and hands it to updateLikeState before overwriting it.
        override fun onZan(objId: Long, objType: Content, isLike: Boolean) {
            adapter.items.forEachIndexed { i, _item ->
                val item = _item as VygBaseItemViewModel
                when (item) {
                    is FeedMomentViewModel -> {
                        if (item.feedItem.contentId == objId) {
                            updateLikeState(item.moment.liked, item.feedItem, item.moment, item.moment.likedUsers, isLike, i) {
                                // This lambda runs only when likedUsers was null and
                                // updateLikeState had to create a list, so that the moment keeps
                                // the list the user was added to.
                                item.moment.likedUsers = it
                            }
                            item.moment.liked = isLike
                            updateItem(i, item)
                            return
                        }
                    }

                    is FeedColumnVideoViewModel -> {
                        if (item.feedItem.contentId == objId) {
                            updateLikeState(item.column.liked, item.feedItem, item.column, item.column.likedUsers, isLike, i) {
                                item.column.likedUsers = it
                            }
                            item.column.liked = isLike
                            updateItem(i, item)
                            return
                        }
                    }

                    is FeedNormalViewModel -> {
                        if (item.feedItem.contentId == objId) {
                            updateLikeState(item.feedItem.liked, item.feedItem, null, item.feedItem.likedUsers, isLike, i) {
                                item.feedItem.likedUsers = it
                            }
                            item.feedItem.liked = isLike
                            updateItem(i, item)
                            // Unlike the other branches, this label return only ends this item's
                            // lambda, so later items are still scanned. It also skips the generic
                            // check below for this item.
                            return@forEachIndexed
                        }
                    }
                }
                // Items of the three types above reach this check only after failing the contentId
                // test, so it can only update other FeedBaseViewModel types. Here objType must
                // match too.
                if (item is FeedBaseViewModel) {
                    if (FeedType.parseContentType(item.feedItem.contentType) == objType) {
                        if (item.feedItem.contentId == objId) {
                            updateLikeState(item.feedItem.liked, item.feedItem, null, item.feedItem.likedUsers, isLike, i) {
                                item.feedItem.likedUsers = it
                            }
                            item.feedItem.liked = isLike
                            updateItem(i, item)
                        }
                    }
                }
            }
        }
    }

    /**
     * From view creation until onDestroy, both the like listener and the EventBus subscribers are
     * attached.
     */
    override fun initView(root: View) {
        super.initView(root)
        registerListeners()
    }

    /**
     * Subclasses that override either hook should call super so the ZanManager and EventBus
     * registrations stay paired.
     */
    open fun registerListeners() {
        ZanManager.addCallback(commentListener)
        EventBus.getDefault().register(this)
    }

    open fun unregisterListeners() {
        ZanManager.removeCallback(commentListener)
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterListeners()
    }

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun requestData(pageModel: PageModel): List<FeedBaseViewModel>? {
        var list = requestPage(pageModel)
        // The first page is returned unfiltered. On later pages, an item is dropped when a
        // FeedMomentViewModel with the same contentId is already in the adapter. For example, with
        // a moment 42 on screen and a page returning 42 and 43, only 43 is kept.
        if (!pageModel.isFirstPage) {
            if (list != null) {
                list = list.filter { feed ->
                    val itemList = adapter.items.orEmpty()
                    !itemList.any { it is FeedMomentViewModel && it.feedItem.contentId == feed.feedItem.contentId }
                }
            }
        }
        return list
    }


    /**
     * May return null, and the result then passes through requestData unchanged. Declared
     * exceptions propagate to the pagination base.
     */
    @Throws(ApiException::class, HttpException::class, InternalException::class)
    abstract fun requestPage(pageModel: PageModel): List<FeedBaseViewModel>?

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Item view models built by requestPage are shown through this FeedListAdapter.
     */
    override fun createAdapter(): BaseItemAdapter<*> = FeedListAdapter()

    /**
     * isLike is the state before the change and updateLike is the new state. When both are equal,
     * only feedItem.liked is written. dataCount is the moment or column copy, or null for plain
     * feed items. setLikedUsers is called only when likedUsers is null and a new list is created.
     */
    fun updateLikeState(isLike: Boolean, feedItem: FeedItem, dataCount: DataCount?, likedUsers: MutableList<VygUserInfo>?, updateLike: Boolean, index: Int, setLikedUsers: (MutableList<VygUserInfo>) -> Unit) {
        feedItem.liked = updateLike
        if (isLike && !updateLike) {
            // When a subclass removes the row on unlike, the counts and the preview list are left
            // as they are.
            if (!removeItem(index)) {
                feedItem.addLikeCnt(-1)
                // Both counters move together, so the feed item and its moment or column copy show
                // the same like count.
                dataCount?.addLikeCnt(-1)
                // 删除在点赞人列表中的位置
                if (CollectionUtils.isNotEmpty(likedUsers)) {
                    val iterator = likedUsers?.iterator()
                    if (iterator != null) {
                        while (iterator.hasNext()) {
                            // Only the first entry belonging to the current user is removed. The
                            // return exits updateLikeState.
                            if (AccountHelper.isCurrentUser(iterator.next().uid)) {
                                iterator.remove()
                                return
                            }
                        }
                    }
                }
            }
        } else if (!isLike && updateLike) {
            val me = AccountHelper.getUserInfo()
            // With no logged-in user nothing changes except the liked flag set above.
            if (me != null) {
                val myLikedUsers = likedUsers ?: ArrayList<VygUserInfo>().also { setLikedUsers(it) }
                // Only indexes 0 to 3 are checked. If the user is already among them, nothing is
                // counted or added.
                myLikedUsers.forEachIndexed { index, user ->
                    if (index < 4 && user.isSameUser(me)) {
                        return
                    }
                }
                // For example, with likeCnt 10 and the list [A, B], a like gives 11 and [me, A,
                // B].
                feedItem.addLikeCnt(1)
                dataCount?.addLikeCnt(1)
                myLikedUsers.add(0, me)
                return
            }
        }
    }

    /**
     * Hook for lists that should drop a row when its item is unliked. Returning true makes
     * updateLikeState skip the count and preview updates.
     */
    open fun removeItem(position: Int): Boolean {
        return false
    }

    /**
     * event.index is compared with Content type codes and event.time with contentId. Route and
     * point items are not handled here, though the like listener covers them. Only the first
     * matching item is updated.
     */
    fun onEventMainThread(event: CommentEvent) {
        if (adapter?.items == null) {
            return
        }
        if (event.index == Content.MOMENT.type
                || event.index == Content.COLUMN_VIDEO.type
                || event.index == Content.ARTICLE.type) {
            adapter.items.forEachIndexed { i, _item ->
                val item = _item as VygBaseItemViewModel
                when (item) {
                    is FeedMomentViewModel -> {
                        if (item.feedItem.contentId == event.time) {
                            item.feedItem.addCommentCnt(1)
                            item.moment.addCommentCnt(1)
                            // A null comment preview gets a new list stored back on the model, and
                            // the new comment is prepended so that it shows first.
                            val commentList = item.moment.comments ?: ArrayList<Comment>().also {
                                item.moment.comments = it
                            }
                            commentList.add(0, event.comment)
                            updateItem(i, item)
                            return
                        }
                    }
                    is FeedColumnVideoViewModel -> {
                        if (item.feedItem.contentId == event.time) {
                            item.feedItem.addCommentCnt(1)
                            item.column.addCommentCnt(1)
                            val commentList = item.column.comments ?: ArrayList<Comment>().also {
                                item.column.comments = it
                            }
                            commentList.add(0, event.comment)
                            updateItem(i, item)
                            return
                        }
                    }
                    is FeedNormalViewModel -> {
                        if (item.feedItem.contentId == event.time) {
                            item.feedItem.addCommentCnt(1)
                            val commentList = item.feedItem.comments ?: ArrayList<Comment>().also {
                                item.feedItem.comments = it
                            }
                            commentList.add(0, event.comment)
                            updateItem(i, item)
                            return
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts drop by one even when the deleted comment is not in the preview list. A null preview
     * list is left null.
     */
    fun onEventMainThread(event: CommentDeletedEvent) {
        if (adapter?.items == null) {
            return
        }
        if (event.index == Content.MOMENT.type
                || event.index == Content.COLUMN_VIDEO.type
                || event.index == Content.ARTICLE.type) {
            adapter.items.forEachIndexed { i, _item ->
                val item = _item as VygBaseItemViewModel
                when (item) {
                    is FeedMomentViewModel -> {
                        if (item.feedItem.contentId == event.time) {
                            item.feedItem.addCommentCnt(-1)
                            item.moment.addCommentCnt(-1)
                            item.moment.comments.apply {
                                this?.run {
                                    // indexOfFirst gives -1 when the comment is absent, and the
                                    // check below then skips the removal.
                                    val index = this.indexOfFirst { it.commentId == event.commentId }
                                    if (index >= 0) {
                                        this.removeAt(index)
                                    }
                                }
                            }
                            updateItem(i, item)
                            return
                        }
                    }

                    is FeedColumnVideoViewModel -> {
                        if (item.feedItem.contentId == event.time) {
                            item.feedItem.addCommentCnt(-1)
                            item.column.addCommentCnt(-1)
                            item.column.comments.apply {
                                this?.run {
                                    val index = this.indexOfFirst { it.commentId == event.commentId }
                                    if (index >= 0) {
                                        this.removeAt(index)
                                    }
                                }
                            }
                            updateItem(i, item)
                            return
                        }
                    }

                    is FeedNormalViewModel -> {
                        if (item.feedItem.contentId == event.time) {
                            item.feedItem.addCommentCnt(-1)
                            item.feedItem.comments.apply {
                                this?.run {
                                    val index = this.indexOfFirst { it.commentId == event.commentId }
                                    if (index >= 0) {
                                        this.removeAt(index)
                                    }
                                }
                            }
                            updateItem(i, item)
                            return
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the first moment whose momentId equals event.value. notifyDataSetChanged refreshes
     * every row because removing one shifts the positions of the others.
     */
    fun onEventMainThread(event: StampEvent) {
        if (adapter?.items == null) {
            return
        }
        val iterator = adapter.items?.iterator() ?: return
        while (iterator.hasNext()) {
            val item = iterator.next() as VygBaseItemViewModel
            if (item is FeedMomentViewModel && item.moment.momentId == event.value) {
                iterator.remove()
                adapter.notifyDataSetChanged()
                return
            }
        }
    }

    /**
     * Every item is checked, not just the first match. One item can match both as a feed author
     * and as a moment author and is refreshed once.
     */
    fun onEventMainThread(event: FollowEvent) {
        adapter?.items?.forEachIndexed { i, item ->
            var bean = item as VygBaseItemViewModel
            var change = false
            // Any event type other than FOLLOW marks the user as not followed.
            val isFollowed = FollowType.FOLLOW == event.type
            if (bean is FeedBaseViewModel && event.userInfo.isSameUser(bean.feedItem.user)) {
                bean.feedItem.user.followed = isFollowed
                change = true
            }
            if (bean is FeedMomentViewModel && event.userInfo.isSameUser(bean.moment.author)) {
                bean.moment.author.followed = isFollowed
                change = true
            }
            if (change) {
                updateItem(i, bean as FeedBaseViewModel)
            }
        }
    }
}
