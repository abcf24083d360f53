/*
 * Shows the column home screen. loadContent sets up an XRecyclerView with ColumnHomeAdapter and
 * starts loadHomeData, which fetches ColumnHomeData on a background task, builds the rows and
 * hands them to the adapter on the UI thread. loadingState keeps loads from overlapping:
 * loadHomeData returns unless it is NONE, sets LOADING_FIRST before the task starts and sets NONE
 * again in both outcomes. Scroll distance builds up in scrollY to post CircleSearchHolder events,
 * and each finished load zeroes it and posts a RefreshEvent.
 */
package cn.callalin.android.voyager.lib.business.column.home

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.DeviceUtils
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.ui.widget.xrecyclerview.XRecyclerView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.LazyLoadFragment
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.circle.fragment.CircleSearchHolder
import cn.callalin.android.voyager.lib.business.circle.fragment.RefreshEvent
import cn.callalin.android.voyager.lib.business.column.home.model.ColumnHomeData
import cn.callalin.android.voyager.lib.business.column.home.viewmodel.ColumnBannerViewModel
import cn.callalin.android.voyager.lib.business.column.home.viewmodel.ColumnCategoryViewModel
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.ImmersiveConfig
import cn.callalin.android.voyager.lib.util.ToastUtils
import de.greenrobot.event.EventBus

/**
 * 专栏首页
 */
internal class ColumnHomeFragment : LazyLoadFragment() {
  // 处理“下拉刷新”和“上拉加载”的刷新状态
  private var loadingState: VygPaginationFragment.LoadingState = VygPaginationFragment.LoadingState.NONE
  /**
   * Sum of vertical scroll deltas since the last load finished; upward scrolls subtract, so this
   * is the net distance.
   */
  private var scrollY: Float = 0f
  /**
   * Gates CircleSearchHolder posts; it is set from outside and turned back on after every load.
   */
  private var circleEventEnabled: Boolean = true
  private var adapter: ColumnHomeAdapter? = null
  private var items: MutableList<VygBaseItemViewModel>? = null
  private var homeData: ColumnHomeData? = null

  fun setCircleEventEnabled(enabled: Boolean) {
    circleEventEnabled = enabled
  }

  fun isReadyToLoad(): Boolean {
    return circleEventEnabled
  }

  override fun getContentLayoutId(): Int {
    return R.layout.vyg__column_home_fragment
  }

  override fun initView(view: View?) {
    // 设置：沉浸式和标题栏高度
    val immersivePaddingTop = if (ImmersiveConfig.isImmersive()) DeviceUtils.getStatusBarHeight() else 0
    // Top padding is the status bar height, added only in immersive mode, plus the title bar
    // height. With clipToPadding off, rows scroll beneath that area instead of being cut off at
    // its edge.
    val toolbarHeight = immersivePaddingTop + DisplayUtils.dimenToPx(R.dimen.vyg__home_title_bar_height)
    val xRecycler = requireView().findViewById<XRecyclerView>(R.id.columnHomeXRecycler)
    xRecycler.setPadding(0, toolbarHeight, 0, DisplayUtils.dpToPx(16f))
    xRecycler.clipToPadding = false
  }

  override fun loadContent() {
    loadingState = VygPaginationFragment.LoadingState.NONE
    val xRecycler = requireView().findViewById<XRecyclerView>(R.id.columnHomeXRecycler)
    xRecycler.apply {
      setPullRefreshEnabled(true)
      // Load-more is off, so the empty onLoadMore below does nothing; only pull-refresh reloads
      // the list.
      setLoadingMoreEnabled(false)
    }
    adapter = ColumnHomeAdapter()
    xRecycler.adapter = adapter
    val layoutManager = LinearLayoutManager(context)
    xRecycler.layoutManager = layoutManager
    xRecycler.setLoadingListener(object : XRecyclerView.LoadingListener {
      override fun onLoadMore() {

      }

      override fun onRefresh() {
        loadHomeData()
      }
    })
    xRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        scrollY += dy
        // Posts on every scroll callback while the net distance is above 2700, not just once; for
        // example, three scrolls of 1000 post on the third and on each one after it.
        if (isReadyToLoad() && scrollY > 2700) {
          EventBus.getDefault().post(CircleSearchHolder())
        }
      }
    })
    showLoading()
    loadHomeData()
  }

  private fun showHomeData() {
    showContentKeepError()
    val xRecycler = requireView().findViewById<XRecyclerView>(R.id.columnHomeXRecycler)
    xRecycler.refreshComplete()
    if (homeData != null) {
      // Shows the empty state only when both lists are empty; otherwise items replaces the
      // adapter's rows.
      if (CollectionUtils.isEmpty(homeData!!.banners) && CollectionUtils.isEmpty(homeData!!.categories)) {
        showNoData()
      } else {
        adapter?.replaceItems(items)
      }
    } else {
      showNoData()
    }
  }

  fun loadHomeData() {
    if (loadingState != VygPaginationFragment.LoadingState.NONE) {
      return
    }
    if (!NetworkUtils.isNetworkConnected()) {
      ToastUtils.showToast("请打开网络连接")
      val xRecycler = requireView().findViewById<XRecyclerView>(R.id.columnHomeXRecycler)
      xRecycler.refreshComplete()
      showNetworkError()
      return
    }
    // Set before the task starts, so a second call made before it finishes returns at the guard
    // above.
    loadingState = VygPaginationFragment.LoadingState.LOADING_FIRST
    CallalinConfig.executeTask {
      if (isDestroyedOrDetached) {
        return@executeTask
      }
      try {
        homeData = ColumnHomeApi().getHomeData()
        // If getHomeData throws, homeData and items keep the values from the previous load.
        items = buildListItems(homeData)
        runIfAlive {
          // Checked again because the fragment may have been detached while the request ran.
          if (isDestroyedOrDetached) {
            return@runIfAlive
          }
          loadingState = VygPaginationFragment.LoadingState.NONE
          showHomeData()
          resetAfterRefresh()
        }
      } catch (e: Exception) {
        runIfAlive {
          if (isDestroyedOrDetached) {
            return@runIfAlive
          }
          loadingState = VygPaginationFragment.LoadingState.NONE
          showContentKeepError()
          val xRecycler = requireView().findViewById<XRecyclerView>(R.id.columnHomeXRecycler)
          xRecycler.refreshComplete()
          showNetworkError()
          resetAfterError()
        }
      }
    }
  }

  /**
   * Shows the loading view first; loadHomeData still ignores the call if a load is already
   * running.
   */
  override fun onErrorRetry() {
    super.onErrorRetry()
    showLoading()
    loadHomeData()
  }

  override fun onNoDataClick() {
    super.onNoDataClick()
    showLoading()
    loadHomeData()
  }

  override fun isLazyLoadEnabled(): Boolean {
    return true
  }

  /**
   * Puts the banner row first, only when banners is non-empty, then one row per category in order;
   * for example, 2 banners and 3 categories give 4 rows.
   */
  private fun buildListItems(homeData: ColumnHomeData?): MutableList<VygBaseItemViewModel>? {
    if (homeData == null) {
      return null
    } else {
      val items = ArrayList<VygBaseItemViewModel>()
      if (CollectionUtils.isNotEmpty(homeData.banners)) {
        val bannerViewModel = ColumnBannerViewModel()
        bannerViewModel.background = homeData.background
        bannerViewModel.title = homeData.title
        bannerViewModel.description = homeData.description
        bannerViewModel.banners = homeData.banners
        items.add(bannerViewModel)
      }
      homeData.categories?.forEach { category ->
        val categoryViewModel = ColumnCategoryViewModel()
        categoryViewModel.category = category
        items.add(categoryViewModel)
      }
      return items
    }
  }

  /**
   * Returns false when not added, already loading or without a view; true means a load was asked
   * for, though loadHomeData may still stop when there is no network.
   */
  internal fun tryRefresh(): Boolean {
    if (!isAdded) {
      return false
    }
    if (loadingState != VygPaginationFragment.LoadingState.NONE) {
      return false
    }
    val xRecycler = view?.findViewById<XRecyclerView>(R.id.columnHomeXRecycler) ?: return false
    // A hidden list is reloaded directly. A visible one uses its pull-refresh, wired to
    // loadHomeData in loadContent.
    if (xRecycler.visibility == View.GONE) {
      loadHomeData()
    } else {
      xRecycler.refresh()
    }
    return true
  }

  /**
   * Zeroes scrollY, posts RefreshEvent(0, 3), then turns circle events back on through runIfAlive,
   * the same steps as resetAfterRefresh.
   */
  private fun resetAfterError() {
    scrollY = 0f
    EventBus.getDefault().post(RefreshEvent(0, 3))
    this.runIfAlive {
      circleEventEnabled = true
    }
  }

  private fun resetAfterRefresh() {
    scrollY = 0f
    EventBus.getDefault().post(RefreshEvent(0, 3))
    this.runIfAlive {
      circleEventEnabled = true
    }
  }
}
