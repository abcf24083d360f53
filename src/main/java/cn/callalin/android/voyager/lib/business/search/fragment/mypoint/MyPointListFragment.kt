/*
 * Shows the points stored on the device as a pick list and returns the tapped point to the caller.
 * requestData reads points from PointDao, choosing either the logged-in user's points or the
 * anonymous ones, and converts them into item models. Pull-to-refresh and load-more are switched
 * off, so one load fills the list. A tap on a row sets an OK result carrying the point and leaves
 * the page. launch opens this fragment inside a FragmentContainerActivity and routes that result
 * to the given callback.
 */
package cn.callalin.android.voyager.lib.business.search.fragment.mypoint

import android.app.Activity
import android.content.Intent
import android.view.View

import cn.callalin.android.core.result.ActivityResultCallback
import cn.callalin.android.core.result.ActivityResultHelper
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.point.PointUtils
import cn.callalin.android.voyager.lib.framework.db.dao.PointDao
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.util.DisplayUtils

import java.io.Serializable
import java.util.ArrayList

/**
 * 我的打点点列表页
 */
class MyPointListFragment : VygPaginationFragment<VygBaseItemViewModel>() {

    private var localMode = false

    override fun initView(contentView: View) {
        super.initView(contentView)
        // The 16dp bottom padding, with clipping disabled, lets the last row scroll clear of the
        // bottom edge while rows still draw through the padded area.
        this.recyclerView.setPadding(0, 0, 0, DisplayUtils.dpToPx(16f))
        this.recyclerView.setClipToPadding(false)

        this.localMode = AccountHelper.isLoggedIn()
    }

    override fun shouldScrollToTopOnRefresh(): Boolean {
        return false
    }

    override fun isLoadMoreEnabled(): Boolean {
        return false
    }

    override fun isPullRefreshEnabled(): Boolean {
        return false
    }

    /**
     * The page model is ignored, so each call returns the full list. A null DAO result adds
     * nothing, and the method returns an empty list instead of failing.
     */
    override fun requestData(pageModel: PageModel?): List<VygBaseItemViewModel> {
        val all = ArrayList<VygPoint>()
        // Login state is checked on every load, so logging in or out between loads switches
        // between the user's points and the anonymous points.
        if (AccountHelper.isLoggedIn()) {
            val points = PointDao.getInstance().findCurrentDeviceRouteByUid(
                    AccountHelper.getCurrentCallalinId()
            )
            if (points != null) {
                all.addAll(points)
            }
        } else {
            val points = PointDao.getInstance().findAnonymousPoints()
            if (points != null) {
                all.addAll(points)
            }
        }
        return PointUtils.toItemModels(all)
    }

    override fun createAdapter(): BaseItemAdapter<VygBaseItemViewModel> {
        // The listener is set here, before the adapter builds any presenter, because
        // MyPointListAdapter copies it into each presenter at creation.
        adapter = MyPointListAdapter()
        (adapter as MyPointListAdapter).setSelectListener(
                object : PointSelectListener {
                    override fun onPointSelected(point: VygPoint) {
                        val intent = Intent()
                        // The cast requires VygPoint to implement Serializable, or it throws when
                        // the row is tapped; the caller reads the point back under this key.
                        intent.putExtra("key_search_selected_collect_data", point as Serializable)
                        // activity!! assumes the fragment is still attached when the row is
                        // tapped.
                        activity!!.setResult(Activity.RESULT_OK, intent)
                        goBack()
                    }
                }
        )
        return adapter
    }

    override fun getStatName(): String {
        return "打点选择列表页"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun launch(callback: ActivityResultCallback) {
            // With no current activity, nothing is launched and the callback is never invoked.
            val activity = CallalinConfig.getCurrentActivity()
            if (activity != null) {
                val intent = FragmentContainerActivity.createIntent(
                        activity,
                        FragmentContainerActivity.PageParam()
                                .fragmentClass(MyPointListFragment::class.java.name)
                                .showTitle(true)
                                .stateName("我的打点")
                )
                // The callback receives the result for request code 100, with the selected point
                // in the intent extras when the user picks one.
                ActivityResultHelper.from(activity).startActivityForResult(intent, 100, callback)
            }
        }
    }
}
