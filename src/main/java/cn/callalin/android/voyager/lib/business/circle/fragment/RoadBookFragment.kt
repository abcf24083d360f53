/*
 * Shows the road book feed from RoadBookApi, either on its own page with a titled toolbar or
 * embedded without one. Launcher.launch opens FragmentContainerActivity with key.showTitle true
 * and key.lazyLoad false. That page therefore loads at once and shows a toolbar whose back icon
 * finishes the activity. Without those arguments, the toolbar is hidden, the list is padded below
 * the title bar, loading stays lazy and scrolling can post CircleSearchHolder. The header layout
 * is the toolbar layout that common_toolbar refers to.
 */
package cn.callalin.android.voyager.lib.business.circle.fragment

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.utils.DeviceUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.business.circle.api.RoadBookApi
import cn.callalin.android.voyager.lib.business.feedlist.toViewModels
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedBaseViewModel
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.ImmersiveConfig
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.vyg__common_custom_toolbar.*

class RoadBookFragment : CircleFeedFragment() {

    // The two flags written here are read back by initView and isLazyLoadEnabled.
    companion object Launcher {
        @JvmStatic
        fun launch() {
            Bundle().apply {
                putBoolean("key.showTitle", true)
                putBoolean("key.lazyLoad", false)
            }.run {
                FragmentContainerActivity.launch(FragmentContainerActivity.PageParam()
                        .fragmentClass(RoadBookFragment::class.java.name)
                        .extras(this))
            }
        }
    }

    override fun initView(contentView: View) {
        super.initView(contentView)
        // Missing arguments or a missing key mean embedded mode, with no title.
        val showTitle = arguments?.getBoolean("key.showTitle", false) ?: false
        if (showTitle) {
            common_toolbar.setTitle("越野路书")
            common_toolbar.setLeftIconClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finishActivity()
                }
            })
        } else {
            common_toolbar.visibility = View.GONE

            // Adds the status bar height only when immersive mode is on, so the first item starts
            // below the title bar.
            val paddingTop = (if (ImmersiveConfig.isEnabled()) DeviceUtils.getStatusBarHeight() else 0) + DisplayUtils.dimenToPx(R.dimen.vyg__home_title_bar_height)
            recyclerView.setPadding(0, paddingTop, 0, DisplayUtils.dpToPx(16f))
            recyclerView.setClipToPadding(false)

            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Tracks the raw offset only to decide whether to post CircleSearchHolder,
                    // which is sent on every scroll past 2700 while refresh is enabled.
                    scrollOffset += dy
                    if (isRefreshEnabled && scrollOffset > 2700) {
                        EventBus.getDefault().post(CircleSearchHolder())
                    }
                }
            })
        }
    }

    override fun isLazyLoadEnabled(): Boolean {
        // Lazy by default; only the launched page passes false, which makes it load immediately.
        return arguments?.getBoolean("key.lazyLoad", true) ?: true
    }

    // The toolbar is inflated as the header, which is what makes common_toolbar available in
    // initView.
    override fun getHeaderLayoutId(): Int {
        return R.layout.vyg__common_custom_toolbar
    }

    // The empty bodies mean nothing the base class would register here is set up for this page.
    override fun registerListeners() {
    }

    override fun unregisterListeners() {
    }

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun requestPage(pageModel: PageModel): MutableList<FeedBaseViewModel>? {
        // The road book API returns its own page, which is converted the same way as the other
        // circle feeds.
        return RoadBookApi().getRoadBookFeeds(pageModel).toViewModels()
    }

    override fun getEventType(): Int = 4

    override fun getStatName(): String = "越野路书页"

}
