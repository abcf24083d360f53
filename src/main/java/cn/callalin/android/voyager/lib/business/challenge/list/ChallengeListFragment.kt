/*
 * Shows the challenge list as a pull-to-refresh list. ChallengeApi fetches the rows, and
 * ChallengeListAdapter draws them by pairing each ChallengeItemHolder with a ChallengeItemBinder.
 * initView registers the fragment on EventBus and registers an account broadcast receiver;
 * onDestroy removes both, so the two calls must stay paired. Login and logout broadcasts reload
 * the whole list through refresh(). A DelayEvent instead updates one loaded row in place without
 * refetching. The row models are shared with the binder: onEventMainThread changes a
 * ChallengeModel directly and then asks for that row to be redrawn.
 */
package cn.callalin.android.voyager.lib.business.challenge.list

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.DeviceUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.challenge.ChallengeApi
import cn.callalin.android.voyager.lib.business.challenge.list.item.ChallengeItemBinder
import cn.callalin.android.voyager.lib.business.challenge.list.item.ChallengeItemHolder
import cn.callalin.android.voyager.lib.business.challenge.list.item.ChallengeItemViewModel
import cn.callalin.android.voyager.lib.business.home.Refreshable
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.framework.event.DelayEvent
import cn.callalin.android.voyager.lib.framework.stat.EventTracker
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.ImmersiveConfig
import cn.callalin.android.voyager.lib.util.StatusBarHelper

import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.vyg__challenge_list_fragment.*

class ChallengeListFragment : VygPaginationFragment<ChallengeItemViewModel>(), Refreshable {

    // Only the login and logout actions lead to refresh(); any other action delivered here is
    // ignored.
    private val accountReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("cn.callalin.android.account.ACTION_LOGINED" == intent.action || "cn.callalin.android.account.ACTION_LOGOUT" == intent.action) {
                refresh()
            }
        }
    }

    override fun getContentLayoutId(): Int {
        return R.layout.vyg__challenge_list_fragment
    }

    override fun initView(view: View?) {
        super.initView(view)
        // Registered here and unregistered in onDestroy. EventBus delivers DelayEvent (posted on join) to
        // onEventMainThread.
        EventBus.getDefault().register(this)
        val filter = IntentFilter()
        filter.addAction("cn.callalin.android.account.ACTION_LOGINED")
        filter.addAction("cn.callalin.android.account.ACTION_LOGOUT")
        filter.addAction("cn.callalin.android.account.ACTION_PROFILE_UPDATE")
        // Uses the local broadcast manager from CallalinConfig. The receiver is removed in
        // onDestroy.
        CallalinConfig.getBroadcastManager().registerReceiver(accountReceiver, filter)
        setupViews()
    }

    private fun setupViews() {
        // Top and bottom padding with clipToPadding off lets rows scroll through the padded area
        // instead of being cut off at its edge.
        recyclerView.setPadding(0, DisplayUtils.dpToPx(12F), 0, DisplayUtils.dpToPx(20F))
        recyclerView.setClipToPadding(false)
        recyclerContainer.setBackgroundColor(Color.TRANSPARENT)
        if (ImmersiveConfig.isImmersive()) {
            // Reassigning the same params object makes the view lay out again with the new height;
            // changing the field alone would not trigger a layout pass.
            viewStatusBar.layoutParams.height = DeviceUtils.getStatusBarHeight()
            viewStatusBar.layoutParams = viewStatusBar.layoutParams
        }
        // Giving the container any click listener makes it clickable, so taps on its empty space
        // are consumed here rather than reaching views behind it.
        contentContainer.setOnClickListener(EmptyClickListener)
    }

    // Stateless no-op listener, shared by every instance of the fragment.
    object EmptyClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        CallalinConfig.getBroadcastManager().unregisterReceiver(accountReceiver)
    }

    override fun isPullRefreshEnabled(): Boolean = true

    override fun isLoadMoreEnabled(): Boolean {
        return false;
    }

    override fun onUserVisible() {
        super.onUserVisible()
        // Runs on every visibility change: the page-view event is sent synchronously and the
        // unique-visitor event through trackAsync.
        EventTracker.track("挑战列表-页面pv")
        EventTracker.trackAsync("挑战列表-页面uv")
    }

    override fun requestData(pageModel: PageModel): List<ChallengeItemViewModel>? {
        // A new ChallengeApi is created for each request; the return type allows a null result.
        return ChallengeApi().fetchChallengeList(pageModel)
    }

    override fun createAdapter(): BaseItemAdapter<VygBaseItemViewModel> = ChallengeListAdapter()

    internal class ChallengeListAdapter : BaseItemAdapter<VygBaseItemViewModel>() {

        // Every viewType gets a ChallengeItemHolder, which is what makes the cast in
        // createCustomPresenter hold. The negative top margin pulls each row 4dp up over the one
        // above it, and the side margins inset it 8dp from each edge.
        override fun createCustomItemView(viewGroup: ViewGroup, viewType: Int): ItemView {
            val ui = ChallengeItemHolder(viewGroup)
            (ui.itemView.layoutParams as RecyclerView.LayoutParams).topMargin = DisplayUtils.dpToPx(-4F)
            (ui.itemView.layoutParams as RecyclerView.LayoutParams).leftMargin = DisplayUtils.dpToPx(8F)
            (ui.itemView.layoutParams as RecyclerView.LayoutParams).rightMargin = DisplayUtils.dpToPx(8F)
            return ui
        }

        override fun createCustomPresenter(view: ItemView, itemType: Int): BaseItemPresenter<*, *> {
            return ChallengeItemBinder(view as ChallengeItemHolder)
        }

    }


    // Finds the first loaded row whose missionId equals event.value, adds one to its challenger
    // count and sets memberStatus to 1, the value the binder shows as joined. For example, a row
    // with 12 challengers redraws showing 13. The return leaves the whole method, not just the
    // lambda, so at most one row changes. Rows of other types are skipped, and if nothing matches,
    // nothing changes.
    fun onEventMainThread(event: DelayEvent) {
        adapter?.items?.forEachIndexed { index, any ->
            if (any is ChallengeItemViewModel && any.challengeModel.missionId == event.value) {
                any.challengeModel.challengerCount += 1
                any.challengeModel.memberStatus = 1
                updateItem(index, any)
                return
            }
        }
    }

    // Only switches the status bar text style for this page; it does not reload the list.
    override fun onRefresh() {
        StatusBarHelper.setStatusBarDarkText(activity, true)
    }

}
