/*
 * Shows a paginated, city-filtered route list whose header fades in as the user scrolls. A scroll
 * listener adds up the list offset in scrollY. From that offset it derives the header alpha and
 * decides whether the city picker appears. requestData passes the selected cityCode to
 * RouteListRepository, and onPageLoaded copies the chosen city name onto the banner model. Picking
 * a city in the popup updates cityCode and refreshes. refresh and isReadyToLoad reset the scroll
 * state because the list starts again at the top.
 */
package cn.callalin.android.voyager.lib.business.route.list

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.utils.DeviceUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.home.Refreshable
import cn.callalin.android.voyager.lib.business.route.list.item.download.FashionRouteItem
import cn.callalin.android.voyager.lib.business.route.list.item.download.RouteListItem
import cn.callalin.android.voyager.lib.business.route.list.item.download.RouteNoDataItem
import cn.callalin.android.voyager.lib.business.route.list.item.status.FashionRouteBannerHolder
import cn.callalin.android.voyager.lib.business.route.list.item.status.RouteCardPresenter
import cn.callalin.android.voyager.lib.business.route.list.item.viewmodel.FashionRouteViewModel
import cn.callalin.android.voyager.lib.business.search.SearchLauncher
import cn.callalin.android.voyager.lib.framework.popup.selectarea.SelectAreaPopup
import cn.callalin.android.voyager.lib.framework.stat.EventTracker
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.StatusBarHelper
import kotlinx.android.synthetic.main.vyg__route_list_fragment.*

class RouteListFragment : VygPaginationFragment<VygBaseItemViewModel>(), View.OnClickListener, Refreshable {

    // Running sum of every dy seen by the scroll listener, kept at zero or above; it is not read
    // back from the RecyclerView, so it must be cleared whenever the list returns to the top.
    private var scrollY = 0f
    // Last header opacity derived from scrollY, kept so the popup's dismiss listener can restore
    // it after the popup forced full opacity.
    private var headerAlpha = 0f
    private var cityAreaPopup: SelectAreaPopup? = null

    // Scroll offset at which the header city picker appears, and the target the banner's city
    // button scrolls to; the first term grows with screen width (a 375-pixel-wide screen gives
    // 457), then the status bar height and 44dp are subtracted and 38dp added.
    private val cityThreshold = DisplayUtils.getScreenWidth() * 457 / 375 - DeviceUtils.getStatusBarHeight() - DisplayUtils.dpToPx(44f) + DisplayUtils.dpToPx(38f)
    private val headerRange = DisplayUtils.dpToPx(128f)
    private val headerStart = DisplayUtils.dpToPx(24f)

    // City filter sent with every page request; replaced by the code chosen in the city popup.
    private var cityCode = "000000"

    override fun getContentLayoutId(): Int {
        return R.layout.vyg__route_list_fragment
    }

    override fun initView(view: View?) {
        super.initView(view)
        addScrollListener()
        recyclerContainer.setBackgroundResource(R.color.vyg__white)
        recyclerView.setPadding(0, 0, 0, DisplayUtils.dpToPx(16f))
        recyclerView.setClipToPadding(false)
        // Top padding includes the status bar height so the header content sits below it.
        headerLl.setPadding(0, DeviceUtils.getStatusBarHeight() + DisplayUtils.dpToPx(10f), 0, DisplayUtils.dpToPx(10f))


        // Setting a listener makes the container clickable, so taps landing on it are consumed
        // instead of reaching views underneath.
        contentContainer.setOnClickListener(NoOpClickListener)
    }

    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            return
        }
    }


    private fun addScrollListener() {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                scrollY += dy
                // Keeps the tracked offset from going below zero when upward scrolls exceed the
                // running total.
                if (scrollY < 0) {
                    scrollY = 0f
                }

                // Fade the header in once the list has scrolled past headerStart
                headerAlpha = (scrollY - headerStart) / headerRange
                // Example: at scrollY = 24dp + 64dp the alpha is 64/128 = 0.5; anything up to 24dp
                // clamps to 0, and from 152dp on it stays 1.
                if (headerAlpha > 1) headerAlpha = 1f
                if (headerAlpha < 0) headerAlpha = 0f

                headerLl.alpha = headerAlpha
                // Search is tappable only once the header is more than a tenth visible, so a
                // nearly transparent header does not react to taps.
                if (headerAlpha > 0.1) {
                    headerLl.isClickable = true
                    searchTv.setOnClickListener(this@RouteListFragment)
                } else {
                    headerLl.isClickable = false
                    searchTv.setOnClickListener(null)
                    searchTv.isClickable = false
                }

                // The city picker in the header is only offered after scrolling past the banner
                if (scrollY >= cityThreshold) {
                    cityTv.visibility = View.VISIBLE
                    cityTv.setOnClickListener(this@RouteListFragment)
                } else {
                    cityTv.visibility = View.GONE
                    cityTv.isClickable = false
                    cityTv.setOnClickListener(null)
                }
            }
        })
    }


    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun requestData(pageModel: PageModel): List<VygBaseItemViewModel>? {
        // A new repository for each page; its exceptions are not caught here and reach the caller.
        val repository = RouteListRepository()
        return repository.loadRouteList(pageModel, cityCode)
    }

    override fun onPageLoaded(list: List<VygBaseItemViewModel>?, model: PageModel?) {
        super.onPageLoaded(list, model)
        // Copies the header's current city label onto each banner model in the loaded page.
        list?.forEach {
            if (it is FashionRouteViewModel) {
                it.selectCity = cityTv.text.toString()
            }
        }

    }

    override fun createAdapter(): BaseItemAdapter<VygBaseItemViewModel> {
        return RouteListAdapter().apply {
            // NoDataItemPresenter attaches this listener to the empty-state item, so tapping it
            // reloads the list.
            setItemClickListener(View.OnClickListener {
                refresh()
            })
        }
    }

    override fun isReadyToLoad() {
        super.isReadyToLoad()
        // The list starts again at the top, so the tracked offset and the header fade are cleared
        // to match.
        scrollY = 0f
        headerAlpha = 0f
        headerLl.alpha = 0f
    }


    inner class RouteListAdapter : BaseItemAdapter<VygBaseItemViewModel>() {
        override fun createCustomItemView(viewGroup: ViewGroup, typeIndex: Int): ItemView {
            // typeIndex is used as an ordinal of Type; every type other than the two named ones
            // gets a RouteListItem, and createCustomPresenter casts these views, so both methods
            // must map types the same way.
            val type = VygBaseItemViewModel.Type.values()[typeIndex]
            return when (type) {
                VygBaseItemViewModel.Type.FASHION_ROUTE -> FashionRouteItem(viewGroup)
                VygBaseItemViewModel.Type.ROUTE_LIST_NO_DATA -> RouteNoDataItem(viewGroup)
                else -> RouteListItem(viewGroup)
            }
        }


        override fun createCustomPresenter(view: ItemView, typeIndex: Int): BaseItemPresenter<*, *> {
            val type = VygBaseItemViewModel.Type.values()[typeIndex]
            return when (type) {
                // The city callback scrolls by the distance left to cityThreshold (negative if
                // already past it, which scrolls back up) so the header city picker becomes
                // visible, then clicks it after 400 ms to open the popup once the scroll has had
                // time to run.
                VygBaseItemViewModel.Type.FASHION_ROUTE -> FashionRouteBannerHolder(view as FashionRouteItem, onCityClick = {
                    val dy = cityThreshold - scrollY
                    recyclerView.smoothScrollBy(0, dy.toInt())
                    runIfAliveDelayed({ cityTv.performClick() }, 400)
                })
                VygBaseItemViewModel.Type.ROUTE_LIST_NO_DATA -> NoDataItemPresenter(view as RouteNoDataItem)
                else -> {
                    RouteCardPresenter(view as RouteListItem)
                }
            }
        }

        inner class NoDataItemPresenter internal constructor(itemView: RouteNoDataItem) : BaseItemPresenter<RouteNoDataItem, VygBaseItemViewModel>(itemView) {

            override fun bind(model: VygBaseItemViewModel, position: Int) {
                super.bind(model, position)
                // Uses the listener given to the adapter in createAdapter, so tapping the empty
                // state refreshes.
                ui.itemView.setOnClickListener(itemClickListener)
            }
        }

    }


    fun isImmersive(): Boolean {
        return true
    }

    override fun onUserVisible() {
        super.onUserVisible()
        EventTracker.trackAsync("路线库页-展示-UV")
        EventTracker.track("路线库页-展示")
    }

    override fun onRefresh() {
        StatusBarHelper.setStatusBarDarkText(activity, true)
    }

    override fun getStatName(): String {
        return "路线库页面"
    }

    // scrollY is cleared before reloading because the listener only adds up relative deltas.
    override fun refresh() {
        scrollY = 0f
        super.refresh()
    }

    override fun onClick(v: View?) {
        if (v === cityTv) {
            // The popup is built once and reused; its callback stores the chosen code and label
            // and refreshes, so the next requestData uses the new cityCode.
            if (cityAreaPopup == null) {
                cityAreaPopup = SelectAreaPopup(activity!!) { area: String, code: String, _: String ->
                    cityCode = code
                    cityTv.text = area
                    refresh()
                }.apply {
                    // On any dismiss, the arrow points down again and the header returns to its
                    // scroll-derived alpha.
                    setOnDismissListener {
                        cityTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vyg__icon_arrow_down, 0)
                        headerLl.alpha = headerAlpha
                    }
                }
            }
            // Tapping the city label toggles the popup; while it is open the header is forced
            // fully opaque.
            if (cityAreaPopup!!.isShowing()) {
                cityAreaPopup!!.dismiss()
            } else {
                cityTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vyg__icon_arrow_up, 0)
                headerLl.alpha = 1f
                cityAreaPopup!!.showAsDropDown(cityTv)
            }
        } else if (v === searchTv) {
            // Closes any open city popup before opening search.
            cityAreaPopup?.dismiss()
            SearchLauncher.startSearch(null, 2)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
