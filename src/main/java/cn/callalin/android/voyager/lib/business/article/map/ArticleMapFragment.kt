/*
 * Shows an article's places and routes on a map, taking both lists from the fragment arguments.
 * initView sets up the status bar, mask, layer controls and route cards. loadContent builds the
 * ArticleMapController and then draws the first route. Each route is looked up on a background
 * task, first in an in-memory cache, then in the local database, then over the network. The result
 * is drawn on the UI thread only if the fragment is still alive, and drawRoute caches it. Swiping
 * the route pager loads the route on the selected page, and layer-change listeners keep the status
 * bar and mask matched to the map layer.
 */
package cn.callalin.android.voyager.lib.business.article.map

import android.support.v4.util.LongSparseArray
import android.support.v4.view.ViewPager
import android.view.View

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.MapBaseFragment
import cn.callalin.android.voyager.lib.business.article.model.ArticleContentRoute
import cn.callalin.android.voyager.lib.business.map.listener.MapLayerListener
import cn.callalin.android.voyager.lib.business.map.listener.MapLayerType
import cn.callalin.android.voyager.lib.business.place.list.PlaceCardBinder
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel
import cn.callalin.android.voyager.lib.business.route.detail.api.RouteApi
import cn.callalin.android.voyager.lib.business.route.track.RouteUtils
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.LocationPermissionHelper
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.StatusBarHelper
import cn.callalin.android.voyager.lib.util.ToastUtils

import kotlinx.android.synthetic.main.vyg__article_map_fragment.*

/**
 * 文章页地图
 */
class ArticleMapFragment : MapBaseFragment() {
    // Draws place markers and routes, and reports place taps back through the two callbacks passed
    // in loadContent.
    private var articleMapController: ArticleMapController? = null
    // Holds routes keyed by rid. It is read on the worker thread in loadRouteAt and written on the
    // UI thread in drawRoute, so every access locks on this array.
    private val routeCache = LongSparseArray<VygRoute>()

    // Read from the arguments on first access, and null when the argument is missing or is not a
    // List.
    private val placeList by lazy {
        arguments?.getSerializable("key.articlePlace") as? List<PlaceModel>
    }

    // A null or empty list hides the route cards and makes loadRouteAt return without doing
    // anything.
    private val routeList by lazy {
        arguments?.getSerializable("key.articleRoute") as? List<ArticleContentRoute>
    }

    override fun getContentLayoutId(): Int {
        return R.layout.vyg__article_map_fragment
    }

    override fun initView(view: View?) {
        super.initView(view)
        StatusBarHelper.setStatusBarGrey(activity)
        backIv.setOnClickListener {
            goBack()
        }
        closeIv.setOnClickListener {
            hidePlaceCard()
        }
        // Besides setting the mask now, this registers its own layer listener, so the mask keeps
        // following later layer switches.
        updateMaskBackground()
        updateRouteCardVisibility()
        showLayerLayout(DisplayUtils.dpToPx(36f))
        // The overlay starts with state (false, false); locate switches it to (true, true) once
        // location permission is granted.
        mapController.apply {
            initOverlayController()
            setOverlayVisible(true)
            setOverlayState(false, false)
            addLayerChangeListener(object : MapLayerListener {
                override fun onLayerChanged(type: MapLayerType) {
                    updateMapStatusBar(type)
                }
            })
        }
        // Applies the status bar style for the cached layer straight away, so it is correct before
        // any layer-change event arrives.
        updateMapStatusBar(MapLayerType.getCache())
    }

    override fun locate() {
        LocationPermissionHelper.requestLocationPermission(CallalinConfig.getCurrentActivity()) {
            mapController.setOverlayState(true, true)
        }
    }

    override fun loadContent() {
        // 构建场地管理类
        if (articleMapController == null) {
            // Built only once, so repeated loadContent calls reuse it. The first lambda shows the
            // tapped place; the trailing one hides the card.
            articleMapController = ArticleMapController(mapController, placeList, { showPlaceCard(it) }) {
                hidePlaceCard()
            }
        }
        // 自动绘制路线1
        loadRouteAt(0)
    }

    private fun updateMapStatusBar(type: MapLayerType) {
        // Only the two 2D layers get dark status-bar text; every other layer gets the grey bar.
        if (type == MapLayerType.GOOGLE_2D || type == MapLayerType.GAODE_2D) {
            StatusBarHelper.setStatusBarDarkText(activity, true)
        } else {
            StatusBarHelper.setStatusBarGrey(activity)
        }
    }

    private fun updateMaskBackground() {
        val curType = MapLayerType.getCache()
        // The same 2D test picks the light mask drawable; all other layers get the dark one.
        if (curType == MapLayerType.GAODE_2D || curType == MapLayerType.GOOGLE_2D) {
            maskView.setBackgroundResource(R.drawable.vyg__shape_00f7f7f7_f7f7f7_a270)
        } else {
            maskView.setBackgroundResource(R.drawable.vyg__shape_00000000_000000_a270)
        }
        mapController.addLayerChangeListener(object : MapLayerListener {
            override fun onLayerChanged(type: MapLayerType?) {
                if (type == MapLayerType.GAODE_2D || type == MapLayerType.GOOGLE_2D) {
                    maskView.setBackgroundResource(R.drawable.vyg__shape_00f7f7f7_f7f7f7_a270)
                } else {
                    maskView.setBackgroundResource(R.drawable.vyg__shape_00000000_000000_a270)
                }
            }
        })
    }

    private fun updateRouteCardVisibility() {
        // With routes, the location button is lifted 198dp to clear the cards. After 300 ms the
        // overlay is shifted up 96dp, and only if the fragment is still alive. Without routes, the
        // button sits 12dp from the bottom.
        if (CollectionUtils.isNotEmpty(routeList)) {
            // 显示路线卡片
            visibleGroup.visibility = View.VISIBLE
            showLocationButton(DisplayUtils.dpToPx(198f))
            runIfAliveDelayed({
                mapController.setOverlayTranslation(0f, DisplayUtils.dpToPx(-96f).toFloat())
            }, 300)
            setupRoutePager()
        } else {
            // 隐藏路线卡片
            visibleGroup.visibility = View.GONE
            showLocationButton(DisplayUtils.dpToPx(12f))
        }
    }

    private fun setupRoutePager() {
        routeVp.adapter = RouteCardAdapter(routeList)
        routeVp.pageMargin = DisplayUtils.dpToPx(16f)
        // This side padding lets the next card peek in: screen width minus the 290dp card minus
        // 36dp. For example, a 720px screen at density 2 gives 720 - 580 - 72 = 68px.
        val paddingHorizontal = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(290f) - DisplayUtils.dpToPx(36f)
        // A single card has nothing to peek at, so it gets 20dp on both sides.
        if (routeList?.size == 1) {
            routeVp.setPadding(DisplayUtils.dpToPx(20f), 0, DisplayUtils.dpToPx(20f), 0)
        } else {
            routeVp.setPadding(DisplayUtils.dpToPx(20f), 0, paddingHorizontal, 0)
        }
        // Clearing first keeps a repeated setup from stacking duplicate listeners.
        routeVp.clearOnPageChangeListeners()
        routeVp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // On the last page (size == position + 1) the wide padding moves to the left, so
                // the previous card peeks in instead. For example, with 3 routes, position 2 is
                // the last page.
                if (routeList?.size == position + 1) {
                    routeVp.setPadding(paddingHorizontal, 0, DisplayUtils.dpToPx(20f), 0)
                } else {
                    routeVp.setPadding(DisplayUtils.dpToPx(20f), 0, paddingHorizontal, 0)
                }
                // Every page selection fetches and draws that page's route, even one drawn before;
                // repeat visits are served from routeCache.
                loadRouteAt(position)
            }
        })
    }

    /**
     * 显示地点卡片
     */
    private fun showPlaceCard(model: PlaceModel) {
        placeCardView.visibility = View.VISIBLE
        PlaceCardBinder.bindPlace(model, placeDetailLl)
        placeCardView.setOnClickListener(PlaceCardClickListener(model))
    }

    /**
     * 隐藏地点卡片
     */
    private fun hidePlaceCard() {
        placeCardView.visibility = View.GONE
        // Safe-call because the controller does not exist until loadContent runs.
        articleMapController?.clearSelection()
    }

    /**
     * 尝试加载指定下标路线
     */
    private fun loadRouteAt(index: Int) {
        // A null or empty list returns silently. A missing rid, a non-positive rid or an
        // out-of-range index (getOrNull gives null) shows the error toast instead.
        if (CollectionUtils.isEmpty(routeList)) {
            return
        }
        val rid = routeList?.getOrNull(index)?.rid
        if (rid != null && rid > 0) {
            showLoadingDialog()
            // Runs off the UI thread. Each source is tried only when the one before gave null. A
            // network exception is logged and treated as no route.
            CallalinConfig.executeTask {
                val route = synchronized(routeCache) { routeCache[rid] }
                    ?: RouteDao.getInstance().getRouteByRid(rid)
                    ?: try {
                        RouteApi().getRoute(rid)
                    } catch (e: Exception) {
                        LogUtils.error("ArticleMapFragment", e.toString())
                        null
                    }
                // A track is loaded only for a route that was found, so a failed lookup reaches
                // drawRoute as (null, null).
                val track = if (route != null) RouteUtils.loadTrack(route) else null
                runIfAlive {
                    dismissLoadingDialog()
                    drawRoute(route, track)
                }
            }
        } else {
            ToastUtils.showToast("路线数据错误")
        }
    }

    /**
     * 绘制路线
     */
    private fun drawRoute(route: VygRoute?, model: TrackModel?) {
        // If either the route or its track is missing, nothing is cached or drawn.
        if (route == null || model == null) {
            ToastUtils.showToast("网络差无法绘制路线")
            return
        }
        synchronized(routeCache) {
            // The first route cached for a rid is kept; later loads do not overwrite it.
            if (routeCache[route.rid] == null) {
                routeCache.put(route.rid, route)
            }
        }
        articleMapController?.showRoute(route, model)
    }
}
