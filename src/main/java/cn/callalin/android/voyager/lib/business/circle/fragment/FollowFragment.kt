/*
 * Feeds the follow page of the home screen by loading cursor-based pages from CircleFeedApi and
 * turning them into item view models. Each request can prepend cards: a recommend-user card, a
 * follow tip for logged-in users who have not dismissed it, and a login tip for logged-out users.
 * Login state changes and message counts with a positive tmlCnt trigger a refresh, and the tml
 * count is cleared whenever the page is ready to load. FollowAdapter supplies views and presenters
 * for the two tip card types and delegates every other type to FeedListAdapter.
 */
package cn.callalin.android.voyager.lib.business.circle.fragment

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.utils.DeviceUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.circle.api.CircleFeedApi
import cn.callalin.android.voyager.lib.business.feedlist.FeedListAdapter
import cn.callalin.android.voyager.lib.business.feedlist.FeedParser
import cn.callalin.android.voyager.lib.business.feedlist.item.presenter.FollowFeedHeadView
import cn.callalin.android.voyager.lib.business.feedlist.item.presenter.FollowHeadPresenter
import cn.callalin.android.voyager.lib.business.feedlist.item.presenter.LoginTipPresenter
import cn.callalin.android.voyager.lib.business.feedlist.item.presenter.LoginTipView
import cn.callalin.android.voyager.lib.business.feedlist.item.presenter.LoginTipViewModel
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedBaseViewModel
import cn.callalin.android.voyager.lib.business.msg.count.MessageCountListener
import cn.callalin.android.voyager.lib.business.msg.count.MessageCountManager
import cn.callalin.android.voyager.lib.business.msg.count.MessageCountModel
import cn.callalin.android.voyager.lib.business.ucenter.follow.item.RecommendUserViewModel
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.login.Refreshable
import cn.callalin.android.voyager.lib.framework.login.LoginStateTracker
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.ImmersiveConfig
import cn.callalin.android.voyager.lib.util.PrefsUtils
import de.greenrobot.event.EventBus

class FollowFragment : CircleFeedFragment(), MessageCountListener, Refreshable {
    private val exposureTracker = LoginStateTracker(this)

    override fun onLoginStateChanged() {
        refresh()
    }

    override fun onCountUpdated(data: MessageCountModel) {
        if (data.tmlCnt > 0) {
            refresh()
        }
    }

    override fun isReadyToLoad() {
        super.isReadyToLoad()
        // The count is cleared only after the base class has finished its own ready-to-load
        // handling.
        MessageCountManager.clearTmlCount()
    }

    override fun scrollOrRefresh(): Boolean {
        return super.scrollOrRefresh()
    }

    override fun onResume() {
        super.onResume()
        // Calls refreshUserId on the tracker on every resume.
        exposureTracker.refreshUserId()
    }

    override fun initView(contentView: View) {
        super.initView(contentView)
        MessageCountManager.addListener(this)
        // Uses the same formula as the home header height so the first item starts just below the
        // overlaid header; with clipToPadding off, items still scroll under it.
        val topPadding = (if (ImmersiveConfig.isEnabled()) DeviceUtils.getStatusBarHeight() else 0) + DisplayUtils.dimenToPx(R.dimen.vyg__home_title_bar_height)
        recyclerView.setPadding(0, topPadding, 0, DisplayUtils.dpToPx(16F))
        recyclerView.clipToPadding = false
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Offsets accumulate across scrolls. Past 2700 px, CircleSearchHolder is posted on
                // every scroll event while isRefreshEnabled holds.
                scrollOffset += dy
                if(isRefreshEnabled&&scrollOffset>2700){
                    EventBus.getDefault().post(CircleSearchHolder())
                }
            }
        })
    }

    override fun createAdapter(): BaseItemAdapter<*> {
        return FollowAdapter()
    }


    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun requestPage(pageModel: PageModel): MutableList<FeedBaseViewModel>? {
        // A cursor of "no-more" ends cursor paging by returning null without calling the API.
        if ("no-more" == pageModel.cursor) {
            return null
        }
        // Cards are inserted at index 0, so the last one inserted ends up first. Logged in with
        // the tip pending gives follow tip, recommend user, feed items; logged out gives login
        // tip, recommend user, feed items.
        val all = mutableListOf<FeedBaseViewModel>()
        val content = CircleFeedApi().getFeedContent(pageModel)
        val recommendUser = content.recommendUser
        if (recommendUser!=null) {
            all.add(0, RecommendUserViewModel(recommendUser))
            // The follow tip needs both a recommend-user card and the stored flag still false.
            if (AccountHelper.isLoggedIn() && !PrefsUtils.getBoolean("key__home_follow_add_tip", false)) {
                all.add(0, FeedBaseViewModel(VygBaseItemViewModel.Type.FOLLOW_ADD_TIP_ITEM))
            }
        }
        // A null result from the parser just leaves out feed items; every parsed item has its
        // follow button hidden.
        FeedParser.toViewModels(content.feedItems)?.let {
            it.forEach {
                it.showFollowBtn = false
            }
            all.addAll(it)
        }
        if (!AccountHelper.isLoggedIn()) {
            all.add(0, LoginTipViewModel())
        }
        return all
    }


    override fun getEventType(): Int {
        return 0
    }

    override fun getPageMode(): PageModel.PageMode {
        // Cursor mode matches the cursor check at the start of requestPage.
        return PageModel.PageMode.CURSOR
    }


    override fun getStatName(): String {
        return "越野圈-关注"
    }

    fun isPageCacheEnabled(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the addListener call in initView.
        MessageCountManager.removeListener(this)
    }

    class FollowAdapter : FeedListAdapter() {
        override fun createCustomItemView(parent: ViewGroup, i: Int): ItemView? {
            // The view type i is used as an index into Type.values(), so it must be a valid
            // ordinal of Type.
            return when (VygBaseItemViewModel.Type.values()[i]) {
                VygBaseItemViewModel.Type.FOLLOW_ADD_TIP_ITEM -> FollowFeedHeadView(parent)
                VygBaseItemViewModel.Type.LOGIN_TIP_ITEM -> LoginTipView(parent)
                else -> super.createCustomItemView(parent, i)
            }
        }

        override fun createCustomPresenter(view: ItemView, i: Int): BaseItemPresenter<*, *>? {
            return when (VygBaseItemViewModel.Type.values()[i]) {
                // The casts rely on createCustomItemView having built the matching view for the
                // same type.
                VygBaseItemViewModel.Type.FOLLOW_ADD_TIP_ITEM -> FollowHeadPresenter(view as FollowFeedHeadView)
                VygBaseItemViewModel.Type.LOGIN_TIP_ITEM -> LoginTipPresenter(view as LoginTipView)
                else -> super.createCustomPresenter(view, i)
            }
        }
    }

}
