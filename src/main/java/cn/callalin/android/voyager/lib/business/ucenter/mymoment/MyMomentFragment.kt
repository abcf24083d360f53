/*
 * Shows the logged-in user's own moments on top of the guest moment list, merging locally stored
 * moments with server pages and keeping the user center's moment count in step. Loading happens in
 * requestData, which on the first page also reads local moments and the server count; each moment
 * then becomes a view model by its type. The publish listener, registered in initView and removed
 * in onDestroy, inserts or updates items by localId as publishing starts, succeeds or fails.
 * StampEvent and OffsetEvent remove one item by momentId or localId, decrement the count, and show
 * the empty state once no items remain.
 */
package cn.callalin.android.voyager.lib.business.ucenter.mymoment

import android.view.View
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.feedlist.FeedParser
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedMomentViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem
import cn.callalin.android.voyager.lib.business.moment.model.Moment
import cn.callalin.android.voyager.lib.business.moment.publish.callback.MomentActionListener
import cn.callalin.android.voyager.lib.business.moment.publish.callback.MomentPublisher
import cn.callalin.android.voyager.lib.business.ucenter.UserApi
import cn.callalin.android.voyager.lib.business.ucenter.UserCenterFragment
import cn.callalin.android.voyager.lib.business.ucenter.guest.GuestMomentFragment
import cn.callalin.android.voyager.lib.framework.db.dao.VygMomentDao
import cn.callalin.android.voyager.lib.framework.event.OffsetEvent
import cn.callalin.android.voyager.lib.framework.event.StampEvent
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus

class MyMomentFragment : GuestMomentFragment() {

    /**
     * Receives count changes; it stays null until setCountListener is called, and while it is null
     * every count update is skipped.
     */
    private var userCenter: UserCenterFragment? = null

    fun setCountListener(userCenterFragment: UserCenterFragment) {
        this.userCenter = userCenterFragment
    }

    override fun getStatName(): String = "我的动态页"

    override fun initView(contentView: View) {
        super.initView(contentView)
        MomentPublisher.addCallback(momentListener)
    }

    override fun shouldScrollToTopOnRefresh(): Boolean {
        return false
    }

    /**
     * When no user is logged in, nothing is fetched and an empty list is returned.
     */
    override fun requestData(pageModel: PageModel): List<VygBaseItemViewModel>? {
        val momentList = arrayListOf<Moment>()
        if (AccountHelper.isLoggedIn()) {
            if (pageModel.isFirstPage) {
                // Local moments are added before the server page, so they appear first in the
                // list.
                val localMoments = VygMomentDao.listByUid(AccountHelper.getCurrentCallalinId())
                localMoments?.let { momentList.addAll(it) }

                // If the user info call fails, the server count stays 0 and the total is local
                // moments only; with 2 local and 15 from the server, the count shown is 17.
                var cnt = 0
                try {
                    cnt = UserApi().fetchUserInfo().mCnt
                } catch (e: Exception) {
                    LogUtils.error("MyMomentFragment", e.toString())
                }

                runIfAlive {
                    userCenter?.setMomentCount((localMoments?.size ?: 0) + cnt)
                }
            }
            // A failed first page load is only logged and still returns any local moments; a failed
            // later page is passed on to the caller.
            try {
                val loadMoments = MyMomentFetcher().loadMoments(pageModel)
                loadMoments?.let { momentList.addAll(it) }
            } catch (e: Exception) {
                LogUtils.error("MyMomentFragment", e.toString())
                if (!pageModel.isFirstPage) {
                    throw e
                }
            }

        }
        val itemVms = arrayListOf<VygBaseItemViewModel>()
        // Image and video moments get their dedicated view models; every other type falls back to
        // a normal moment item.
        momentList.forEach {
            // 根据moment type 封装成特定的item
            itemVms.add(when (it.type) {
                Moment.MomentType.IMAGE.value -> FeedParser.createMomentImage(it, FeedItem())
                Moment.MomentType.VIDEO.value -> FeedParser.createMomentVideo(it, FeedItem())
                else -> FeedMomentViewModel(VygBaseItemViewModel.Type.MOMENT_NORMAL, FeedItem(), it)
            })
        }

        return itemVms
    }

    /**
     * Removes only the first item whose momentId equals the event value; items that aren't
     * FeedMomentViewModel are skipped.
     */
    fun onEventMainThread(event: StampEvent) {
        val data = adapter.items
        val itemsIterator = data.iterator()
        while(itemsIterator.hasNext()){
            val itemViewModel = itemsIterator.next()
            if (itemViewModel is FeedMomentViewModel) {
                if (itemViewModel.moment.momentId == event.value) {
                    itemsIterator.remove()
                    userCenter?.addMomentCount(-1)
                    adapter.notifyDataSetChanged()
                    if (CollectionUtils.isEmpty(adapter.items)) {
                        showNoDataState()
                    }
                    break
                }
            }
        }
    }

    fun onEventMainThread(event: OffsetEvent) {
        // Values of zero or less are ignored; otherwise the first item with a matching localId is
        // removed, as in the StampEvent handler.
        if (event.value > 0) {
            adapter.items.let {
                val iterator = it.iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    if (item is FeedMomentViewModel && item.moment.localId == event.value) {
                        iterator.remove()
                        userCenter?.addMomentCount(-1)
                        adapter.notifyDataSetChanged()
                        if (CollectionUtils.isEmpty(adapter.items)) {
                            showNoDataState()
                        }
                        break
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        MomentPublisher.removeCallback(momentListener)
    }

    private val momentListener = object : MomentActionListener {

        // Matches on localId: a known item gets the new moment and is redrawn; an unknown one is
        // inserted at the top and the count goes up by one.
        override fun onPublishStart(moment: Moment) {
            adapter.items?.let {
                it.forEachIndexed { i, item ->
                    if (item is FeedMomentViewModel && item.moment.localId == moment.localId) {
                        item.moment = moment
                        updateItem(i, item)
                        // Returns from onPublishStart itself, since forEachIndexed is inline, so
                        // no new item is added.
                        return
                    }
                }
            }
            // Any type other than IMAGE is built as a video item here.
            val momentViewModel = if (moment.type == Moment.MomentType.IMAGE.value)
                FeedParser.createMomentImage(moment, FeedItem())
            else
                FeedParser.createMomentVideo(moment, FeedItem())
            addItem(0, momentViewModel)
            userCenter?.addMomentCount(1)
        }

        // Only replaces a matching item; with no match, nothing is added and the count is
        // unchanged.
        override fun onPublishSuccess(model: Moment) {
            adapter.items?.let {
                it.forEachIndexed { i, item ->
                    if (item is FeedMomentViewModel && item.moment.localId == model.localId) {
                        item.moment = model
                        updateItem(i, item)
                        return
                    }
                }
            }
        }

        override fun onPublishFailed(id: Long) {
            adapter.items?.let {
                it.forEachIndexed { i, item ->
                    if (item is FeedMomentViewModel && item.moment.localId == id) {
                        // The item stays in the list and the count is unchanged; only its upload
                        // status changes to Fail before it is redrawn.
                        item.moment.uploadStatus = TaskStatus.Fail
                        updateItem(i, item)
                        return
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
