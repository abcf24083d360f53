/*
 * Shows an article as a paginated list: the first page loads the article and puts a header item
 * and a footer item ahead of the comments, and later pages add only comments. Loading the first
 * page also shares the article with an activity-scoped view model and, on the UI, fills the
 * catalog drawer, the author bar and the place entrance. A scroll listener keeps a running
 * vertical offset; it switches the title bar between a transparent style and a white style, and
 * the header presenter and offset events reuse it. Listeners for likes, EventBus events and login
 * broadcasts are registered once from initView and removed in onDestroy; they keep the footer's
 * like and comment data and the comment items in step with actions taken elsewhere.
 */
package cn.callalin.android.voyager.lib.business.article

import android.annotation.SuppressLint
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v4.widget.ImageViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSmoothScroller
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.DeviceUtils
import cn.callalin.android.image.loader.ImageLoader
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.article.content.ArticleHeaderPresenter
import cn.callalin.android.voyager.lib.business.article.model.ArticleContentRoute
import cn.callalin.android.voyager.lib.business.article.model.ArticleDetailModel
import cn.callalin.android.voyager.lib.business.article.model.SubList
import cn.callalin.android.voyager.lib.business.article.viewmodel.ArticleFooterViewModel
import cn.callalin.android.voyager.lib.business.article.viewmodel.ArticleHeaderViewModel
import cn.callalin.android.voyager.lib.business.comment.CommentPoster
import cn.callalin.android.voyager.lib.business.comment.ZanCallback
import cn.callalin.android.voyager.lib.business.comment.ZanManager
import cn.callalin.android.voyager.lib.business.comment.base.api.CommentListApi
import cn.callalin.android.voyager.lib.business.comment.list.item.CommentItemViewModel
import cn.callalin.android.voyager.lib.business.feedlist.FeedType
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel
import cn.callalin.android.voyager.lib.business.ucenter.follow.FollowHelper
import cn.callalin.android.voyager.lib.framework.event.CatalogSelectEvent
import cn.callalin.android.voyager.lib.framework.event.CommentDeletedEvent
import cn.callalin.android.voyager.lib.framework.event.CommentEvent
import cn.callalin.android.voyager.lib.framework.event.FollowEvent
import cn.callalin.android.voyager.lib.framework.event.IntValueEvent
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.framework.route.PageNavigator
import cn.callalin.android.voyager.lib.framework.route.ThrottledClickListener
import cn.callalin.android.voyager.lib.framework.share.ShareHelper
import cn.callalin.android.voyager.lib.framework.stat.EventTracker
import cn.callalin.android.voyager.lib.framework.webview.MessageEntity
import cn.callalin.android.voyager.lib.framework.webview.MessageParser
import cn.callalin.android.voyager.lib.util.DateUtils
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.StatusBarHelper
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.vyg__article_detail_fragment.*

/**
 * 文章详情页。
 */
class ArticleDetailFragment : VygPaginationFragment<VygBaseItemViewModel>(), View.OnClickListener,
    MessageParser.ParseCallback {

    // Read from the arguments by checkArguments; it stays 0 when the key is missing, which makes
    // checkArguments return false.
    private var articleId = 0L
    // Set by buildItems on the first page and null before that, so an early tap on like does
    // nothing and an early tap on share passes null.
    private var articleDetail: ArticleDetailModel? = null
    // Inflated on first use by renderPlaceEntrance and kept, so later renders reuse this view
    // instead of adding a second one to the container.
    private var placeEntranceView: View? = null
    // Read by the title bar click when it fires, so it works even though it is created after that
    // listener is set.
    private var smoothScroller: LinearSmoothScroller? = null
    // Sum of every dy seen by onScrolled; it changes only through these deltas and stands for the
    // distance scrolled from the top.
    private var scrollOffset = 0


    // Records two tracking events each time the fragment is created.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventTracker.track("文章详情页-pv")
        EventTracker.trackAsync("文章详情页-uv")
    }

    override fun getContentLayoutId(): Int {
        return R.layout.vyg__article_detail_fragment
    }

    // onRefresh runs first so that all listeners and registrations exist before any data arrives.
    override fun initView(view: View?) {
        super.initView(view)
        onRefresh()
        // Sizes the spacer to the status bar height, and the next line assigns the params back so
        // the view lays out again with the new height.
        statusSpace.layoutParams.height = DeviceUtils.getStatusBarHeight()
        statusSpace.layoutParams = statusSpace.layoutParams
        // The 64dp bottom padding leaves room under the last list item.
        recyclerView.setPadding(0, 0, 0, DisplayUtils.dpToPx(64f))
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            recyclerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
        // The white loading layer covers the whole container.
        layoutLoading.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        layoutLoading.setBackgroundColor(Color.WHITE)
        // The catalog drawer starts locked closed; bindCatalog unlocks it only when the article
        // has an index.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    // Must run only once per view: greenrobot EventBus throws if the same subscriber registers
    // twice, and each registration here is paired with a removal in onDestroy.
    private fun onRefresh() {
        backIv.setOnClickListener(this)
        catalogTv.setOnClickListener(this)
        commentTv.setOnClickListener(this)
        shareTv.setOnClickListener(this)
        avatarIv.setOnClickListener(this)
        likeTv.setOnClickListener(this)
        // Scrolls smoothly back to the first item; the scroll listener makes the title bar
        // clickable only after 100dp of scrolling.
        titleBar.setOnClickListener(ThrottledClickListener {
            smoothScroller?.targetPosition = 0
            val layoutManager = recyclerView.layoutManager
            if (layoutManager is LinearLayoutManager) {
                layoutManager.startSmoothScroll(smoothScroller)
            }
        })
        ZanManager.addCallback(likeListener)
        EventBus.getDefault().register(this)
        // A snap preference of -1 (SNAP_TO_START) aligns the target item with the top of the list.
        smoothScroller = object : LinearSmoothScroller(context) {
            override fun getVerticalSnapPreference(): Int {
                return -1
            }

            // Caps the timed distance at 2000px, so a long scroll takes no longer than a 2000px
            // scroll: for example, 5000px is timed as 2000px.
            override fun calculateTimeForScrolling(dx: Int): Int {
                return super.calculateTimeForScrolling(if (dx > 2000) 2000 else dx)
            }
        }
        recyclerView.addOnScrollListener(scrollListener)
        // Both account actions reach loginReceiver through the config's broadcast manager;
        // onDestroy unregisters it.
        val filter = IntentFilter()
        filter.addAction("cn.callalin.android.account.ACTION_LOGINED")
        filter.addAction("cn.callalin.android.account.ACTION_LOGOUT")
        CallalinConfig.getBroadcastManager().registerReceiver(loginReceiver, filter)
    }

    // A null or empty place list hides an entrance that is already shown and adds nothing;
    // otherwise the entrance shows the count, e.g. three places give "场地(3)".
    @SuppressLint("SetTextI18n")
    private fun renderPlaceEntrance(placeList: ArrayList<PlaceModel>?, routeList: ArrayList<ArticleContentRoute>?) {
        if (CollectionUtils.isEmpty(placeList)) {
            placeEntranceView?.visibility = View.GONE
            return
        }
        if (placeEntranceView == null) {
            placeEntranceView = LayoutInflater.from(context)
                .inflate(R.layout.vyg__article_detail_link_place_entrance, recyclerContainer, false)
                .apply {
                    recyclerContainer.addView(this)
                }
        }
        placeEntranceView?.visibility = View.VISIBLE
        placeEntranceView?.findViewById<TextView>(R.id.placeCountTv)?.text = "场地(${placeList!!.size})"
        // The listener is replaced on each render, so the map always opens with the latest place
        // and route lists.
        placeEntranceView?.setOnClickListener { PageNavigator.openArticleMap(placeList, routeList) }
    }

    // Loading, error and no-data states all hide the bottom view; only showContent makes it
    // visible again.
    override fun showNetworkError() {
        super.showNetworkError()
        bottomView?.visibility = View.GONE
    }

    override fun showNoNetwork() {
        super.showNoNetwork()
        bottomView?.visibility = View.GONE
    }

    override fun showNoData() {
        super.showNoData()
        bottomView?.visibility = View.GONE
    }

    override fun showLoading() {
        super.showLoading()
        bottomView?.visibility = View.GONE
    }

    // Sets the views visible directly instead of calling the base implementation.
    override fun showContent() {
        contentView.visibility = View.VISIBLE
        recyclerView.visibility = View.VISIBLE
        bottomView?.visibility = View.VISIBLE
    }

    override fun showContentKeepError() {
    }

    private fun hideLoadingLayout() {
        layoutLoading.visibility = View.GONE
    }

    // The white loading layer stays up until a parsed message of type "contentFinishLoad" arrives;
    // it is then hidden after 100ms via runIfAliveDelayed, and all other message types are
    // ignored.
    override fun onParsed(message: MessageEntity) {
        if ("contentFinishLoad" == message.type) {
            runIfAliveDelayed({ hideLoadingLayout() }, 100L)
        }
    }

    // Undoes the EventBus, ZanManager and broadcast registrations made in onRefresh.
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        ZanManager.removeCallback(likeListener)
        CallalinConfig.getBroadcastManager().unregisterReceiver(loginReceiver)
    }

    // Uses the same key that launch writes; a missing bundle or key yields 0, and the check then
    // fails.
    override fun checkArguments(): Boolean {
        articleId = arguments?.getLong("VYG__KEY_ARTICLE_ID_", 0L) ?: 0L
        return articleId > 0
    }

    override fun getPageMode() = PageModel.PageMode.PAGE

    override fun isPullRefreshEnabled() = false

    // Views are matched by identity. Liking needs a logged-in account: ZanManager gets the current
    // liked state, and likeListener updates the views when its onZan is called.
    override fun onClick(v: View?) {
        if (v === backIv) {
            goBack()
        } else if (v === catalogTv) {
            drawerLayout.openDrawer(Gravity.START)
        } else if (v === commentTv) {
            CommentPoster.startReply(FeedType.Content.ARTICLE.type, articleId, 0, null)
        } else if (v === shareTv) {
            ShareHelper.shareArticle(articleDetail)
        } else if (v === avatarIv) {
            Navigator.openGuestProfile(articleDetail?.author?.uid, articleDetail?.author?.wxToken)
        } else if (v === likeTv) {
            articleDetail?.apply {
                if (AccountHelper.isLoggedIn()) {
                    ZanManager.zan(articleId, liked, FeedType.Content.ARTICLE)
                } else {
                    AccountHelper.requireLogin("", null)
                }
            }
        }
    }

    override fun requestData(pageModel: PageModel): List<VygBaseItemViewModel> {
        return buildItems(pageModel)
    }

    // On the first page the article is fetched here, while view work is wrapped in runIfAlive. For
    // example, when commentCnt is 0 the items are [header, footer, no-data placeholder] and no
    // comment request is made. Later pages hold only the comments of that page.
    private fun buildItems(pageModel: PageModel): List<VygBaseItemViewModel> {
        val itemList = ArrayList<VygBaseItemViewModel>()
        if (pageModel.isFirstPage) {
            articleDetail = ArticleDetailLoader().fetchArticleDetail(articleId)
            articleDetail!!.apply {
                runIfAlive {
                    pushArticleToViewModel(this)
                    bindCatalog(this)
                    bindAuthorAndTime(this)
                    // The safe casts turn lists that are not ArrayLists into null, which hides the
                    // entrance.
                    renderPlaceEntrance(this.relatedSites as? ArrayList<PlaceModel>, this.relatedRoutes as? ArrayList<ArticleContentRoute>)
                }
                itemList.add(ArticleHeaderViewModel(this))
                itemList.add(ArticleFooterViewModel(this))
                if (commentCnt == 0) {
                    // 没有评论
                    itemList.add(VygBaseItemViewModel(VygBaseItemViewModel.Type.COMMENT_LIST_NO_DATA))
                    return itemList
                }
            }
        }
        try {
            val comments = CommentListApi().listArticleComments(articleId, pageModel.page)
            for (comment in comments) {
                itemList.add(CommentItemViewModel(comment, articleId))
            }
        } catch (e: Exception) {
            // A failed comment request still shows the article items on the first page; on later
            // pages the error is passed on
            if (!pageModel.isFirstPage) throw e
        }
        return itemList
    }

    // Stores the article in a view model scoped to the activity so that other components of that
    // activity can observe it; the fragment must be attached.
    private fun pushArticleToViewModel(detail: ArticleDetailModel) {
        val viewModel = ViewModelProviders.of(activity!!).get(ArticleDetailViewModel::class.java)
        viewModel.detail.value = detail
    }

    // Does nothing when the article has no index. Otherwise it flattens the index: each top-level
    // entry is numbered from 1 and is followed by its sub-entries. For example, [A(a1, a2), B]
    // becomes [A(1), a1, a2, B(2)], and sub-entries keep their own number.
    private fun bindCatalog(detail: ArticleDetailModel) {
        if (CollectionUtils.isNotEmpty(detail.index)) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            catalogTv.visibility = View.VISIBLE
            (followTv.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = DisplayUtils.dpToPx(0f)
            val dataList = ArrayList<SubList>()
            detail.index?.withIndex()?.forEach {
                it.value.number = it.index + 1
                dataList.add(it.value)
                if (CollectionUtils.isNotEmpty(it.value.subList)) {
                    dataList.addAll(it.value.subList!!)
                }
            }
            // The adapter and its click handler are set up only the first time. A click closes the
            // drawer and passes the entry to the item at position 0 if it is an
            // ArticleHeaderPresenter.
            if (catalogRv.adapter == null) {
                catalogRv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                catalogRv.adapter = ArticleCatalogAdapter(dataList) {
                    drawerLayout?.closeDrawer(Gravity.START)
                    val headerPresenter = getItemHolder(0) as? ArticleHeaderPresenter
                    headerPresenter?.setCatalog(it)
                }
            }
        }
    }

    // Author views are filled only when an author is present; the date is always shown as
    // yyyy-MM-dd, and the like icon follows the article's liked flag.
    private fun bindAuthorAndTime(detail: ArticleDetailModel) {
        detail.author?.apply {
            ImageLoader.display(avatarIv, this.avatar,
                R.drawable.vyg__user_avatar_default,
                R.drawable.vyg__user_avatar_default,
                null)
            nameTv.text = this.nickName
            FollowHelper.bindFollowButton(followTv, this)
        }
        timeTv.text = DateUtils.formatDate(detail.createTime, "yyyy-MM-dd")
        if (detail.liked) {
            likeTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.vyg__feed_icon_like_selected, 0, 0)
        } else {
            likeTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.vyg__feed_icon_like, 0, 0)
        }
    }

    // The follow button appears only past the scroll threshold, and never on the current user's
    // own article.
    private fun updateFollowVisibility(scrollTop: Boolean) {
        followTv.visibility = if (scrollTop && !AccountHelper.isCurrentUser(articleDetail?.author?.uid)) View.VISIBLE else View.GONE
    }

    override fun createAdapter(): BaseItemAdapter<*> {
        return ArticleAdapter(this)
    }

    // The style check runs on every scroll callback. With a density of 3, 100dp is 300px, so the
    // white title bar, black back icon and visible group appear once the summed dy passes 300 and
    // revert at 300 or below.
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            scrollOffset += dy
            if (scrollOffset > DisplayUtils.dpToPx(100f)) {
                maskView.visibility = View.GONE
                group.visibility = View.VISIBLE
                updateFollowVisibility(true)
                titleBar.setBackgroundColor(Color.WHITE)
                titleBar.isClickable = true
                ImageViewCompat.setImageTintList(backIv, ColorStateList.valueOf(Color.BLACK))
                catalogTv.setTextColor(Color.parseColor("#363a3e"))
                StatusBarHelper.setStatusBarWhite(activity)
            } else {
                maskView.visibility = View.VISIBLE
                group.visibility = View.GONE
                updateFollowVisibility(false)
                titleBar.setBackgroundColor(Color.TRANSPARENT)
                titleBar.isClickable = false
                ImageViewCompat.setImageTintList(backIv, ColorStateList.valueOf(Color.WHITE))
                catalogTv.setTextColor(Color.WHITE)
                StatusBarHelper.setStatusBarGrey(activity)
            }
        }

        // The header presenter gets the offset only when scrolling comes to rest, not on every
        // frame.
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val headerPresenter = getItemHolder(0) as? ArticleHeaderPresenter
                headerPresenter?.bind(scrollOffset)
            }
        }
    }

    // The bottom like icon is set from like before any id check. The item walk runs only with a
    // logged-in user: with no user it returns at the first item, and items other than this
    // article's footer are passed over with return@forEach.
    private val likeListener = object : ZanCallback(FeedType.Content.ARTICLE) {
        override fun onZan(targetId: Long, objType: FeedType.Content, like: Boolean) {
            if (like) {
                likeTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.vyg__feed_icon_like_selected, 0, 0)
            } else {
                likeTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.vyg__feed_icon_like, 0, 0)
            }
            adapter.dataList.withIndex().forEach {
                AccountHelper.getCurrentUser()?.let { user ->
                    if (it.value is ArticleFooterViewModel && articleId == targetId) {
                        // A missing likedUsers list is created so that the add and remove calls
                        // below always have a list to work on.
                        if ((it.value as ArticleFooterViewModel).articleDetailModel.likedUsers == null) {
                            (it.value as ArticleFooterViewModel).articleDetailModel.likedUsers = ArrayList()
                        }
                        // If the user is already in likedUsers, only the flag is set and the item
                        // updated, so the user is not added twice and the count is not changed.
                        if (like) {
                            if ((it.value as ArticleFooterViewModel).articleDetailModel.likedUsers?.any { itUser ->
                                    itUser.uid == user.callalinId
                                } == true) {
                                (it.value as ArticleFooterViewModel).articleDetailModel.liked = like
                                updateItem(it.index, it.value)
                                return
                            }
                            val userInfo = VygUserInfo().apply {
                                uid = user.callalinId
                                nickName = user.nickname
                                avatar = user.avatar
                            }
                            (it.value as ArticleFooterViewModel).articleDetailModel.likedUsers?.add(0, userInfo)
                        } else {
                            (it.value as ArticleFooterViewModel).articleDetailModel.likedUsers?.removeAll { itUser ->
                                itUser.uid == user.callalinId
                            }
                        }
                        // The count moves only when the flag really flips. For example,
                        // liked=false with like=true adds 1 and sets liked; a repeated like=true
                        // then takes the early return above.
                        if ((it.value as ArticleFooterViewModel).articleDetailModel.liked && !like) {
                            (it.value as ArticleFooterViewModel).articleDetailModel.addLikeCnt(-1)
                        } else if (!(it.value as ArticleFooterViewModel).articleDetailModel.liked && like) {
                            (it.value as ArticleFooterViewModel).articleDetailModel.addLikeCnt(1)
                        }
                        (it.value as ArticleFooterViewModel).articleDetailModel.liked = like
                        adapter.notifyItemChanged(headerCount + it.index + 1)
                        return
                    }
                    return@forEach
                }
                return
            }
        }
    }

    // Name used for statistics on this page.
    override fun getStatName(): String = "文章详情"

    // Handles comment events whose index equals the article type and whose time equals this
    // article id. The footer's comment count grows by 1 and the new comment goes right after the
    // footer. With [header, footer, no-data] the placeholder at index 2 is replaced, and the list
    // then scrolls to index + 2.
    fun onEventMainThread(event: CommentEvent) {
        if (event.index == FeedType.Content.ARTICLE.type && event.time == articleId) {
            if (adapter.dataList.size > 1) {
                val index = adapter.dataList.indexOfFirst { it is ArticleFooterViewModel }
                if (index >= 0)
                    (adapter.dataList[index] as ArticleFooterViewModel).articleDetailModel.addCommentCnt(1)
                val commentViewModel = CommentItemViewModel(event.comment, articleId)
                if (adapter.dataList.getOrNull(index + 1)?.type == VygBaseItemViewModel.Type.COMMENT_LIST_NO_DATA) {
                    adapter.dataList[index + 1] = commentViewModel
                } else {
                    adapter.dataList.add(index + 1, commentViewModel)
                }
                adapter.notifyDataChanged()
                recyclerView.smoothScrollToPosition(index + 2)
            }
        }
    }

    // The count drops by 1; when it reaches 0 a placeholder is appended first, and then the
    // comment with the matching id is removed. For example, [header, footer, c1] becomes [header,
    // footer, no-data]. With no match the list is still refreshed.
    fun onEventMainThread(event: CommentDeletedEvent) {
        if (event.index == FeedType.Content.ARTICLE.type && event.time == articleId) {
            if (adapter.dataList.size > 1) {
                adapter.dataList.find { it is ArticleFooterViewModel }
                    ?.let { (it as ArticleFooterViewModel).articleDetailModel.addCommentCnt(-1) }
                if (adapter.dataList.find { it is ArticleFooterViewModel }
                        ?.let { (it as ArticleFooterViewModel).articleDetailModel.commentCnt } == 0) {
                    adapter.dataList.add(VygBaseItemViewModel(VygBaseItemViewModel.Type.COMMENT_LIST_NO_DATA))
                }
                adapter.dataList.withIndex().forEach {
                    if (it.value is CommentItemViewModel && (it.value as CommentItemViewModel).comment.commentId == event.commentId) {
                        adapter.dataList.removeAt(it.index)
                        adapter.notifyDataChanged()
                        return
                    }
                }
                adapter.notifyDataChanged()
            }
        }
    }

    // Highlights the drawer entry whose link matches the selected catalog entry.
    fun onEventMainThread(event: CatalogSelectEvent) {
        (catalogRv?.adapter as? ArticleCatalogAdapter)?.selectByLink(event.catalog.link)
    }

    // The event value is a target offset in dp, and the list scrolls by the difference from
    // scrollOffset: at density 2, a value of 200 gives 400px, so an offset of 150 scrolls by 250.
    fun onEventMainThread(event: IntValueEvent) {
        val offset = DisplayUtils.dpToPx(event.value.toFloat())
        recyclerView.smoothScrollBy(0, offset - scrollOffset)
    }

    // Updates the follow button to the state carried by the event.
    fun onEventMainThread(event: FollowEvent) {
        FollowHelper.setFollowState(followTv, event.type)
    }

    // Any login or logout refreshes all items so that they bind again with the new account state.
    private val loginReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("cn.callalin.android.account.ACTION_LOGINED" == intent.action
                    || "cn.callalin.android.account.ACTION_LOGOUT" == intent.action) {
                adapter?.notifyDataChanged()
            }
        }
    }

    companion object Launcher {
        @JvmStatic
        fun launch(articleId: Long) {
            val pageParam = FragmentContainerActivity.PageParam()
            pageParam.fragmentClass(ArticleDetailFragment::class.java.name)
            pageParam.isFitsSystemWindow(true)
            val bundle = Bundle()
            bundle.putLong("VYG__KEY_ARTICLE_ID_", articleId)
            pageParam.extras(bundle)
            FragmentContainerActivity.launch(pageParam)
        }
    }
}
