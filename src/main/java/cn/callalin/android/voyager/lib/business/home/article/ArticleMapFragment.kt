/*
 * Shows a province's articles in a horizontal strip over a map and draws the selected article's
 * places and routes on it. Tapping an article, or the presenter reporting articles for another
 * province, leads to showArticleRoutes. That method removes the previous route overlays, sets the
 * place markers and runs RouteLoadTask on CallalinConfig's executor. The task looks up each route
 * in routeTrackMap, then RouteDao, then RouteApi, loads its track and adds a RouteOverlay to
 * overlays. After a 500 ms delay it fits the camera to all overlays and markers. Presenter
 * listening is switched off when a load starts and back on only after that camera move.
 */
package cn.callalin.android.voyager.lib.business.home.article

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.MapBaseFragment
import cn.callalin.android.voyager.lib.business.article.model.ArticleDetailModel
import cn.callalin.android.voyager.lib.business.home.view.RouteInfoPopup
import cn.callalin.android.voyager.lib.business.map.overlay.RouteOverlay
import cn.callalin.android.voyager.lib.business.map.overlay.RouteOverlayOptions
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel
import cn.callalin.android.voyager.lib.business.route.detail.api.RouteApi
import cn.callalin.android.voyager.lib.business.route.track.RouteUtils
import cn.callalin.android.voyager.lib.business.search.SearchLauncher
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao
import cn.callalin.android.voyager.lib.framework.location.CoordinateTransform
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.LocationPermissionHelper
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.StatusBarHelper
import cn.callalin.android.voyager.lib.util.ToastUtils

import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds

class ArticleMapFragment : MapBaseFragment(), View.OnClickListener {

    /**
     * Read once, defaulting to 0 when arguments or the key are missing; it is used only when the
     * adapter has no selection yet.
     */
    private val initialIndex by lazy {
        arguments?.getInt("key.articleIndex", 0) ?: 0
    }
    /**
     * Created in initView and released in onDestroy; its callback delivers articles for a
     * province, and showArticleRoutes and RouteLoadTask toggle its listening.
     */
    private var mapSync: HomeArticleMapPresenter? = null
    private var routeOverlay: PlaceOverlay? = null
    /**
     * Set from arguments in checkArguments and replaced when the presenter reports another
     * province; it is the key into HomeArticleCache.
     */
    private var provinceCode = ""
    /**
     * Keeps every route drawn so far together with its track, so reselecting an article reuses
     * them without database or network calls.
     */
    private val routeTrackMap = HashMap<VygRoute, TrackModel>()
    /**
     * RouteOverlays currently on the map; they are cleared at the start of each showArticleRoutes
     * and supply the bounds for the camera fit.
     */
    private val overlays = mutableListOf<RouteOverlay>()

    override fun getContentLayoutId(): Int {
        return R.layout.vyg__home_article_map_fragment
    }

    /**
     * A missing key or an empty code fails the check.
     */
    override fun checkArguments(): Boolean {
        provinceCode = arguments?.getString("key.provinceCode") ?: ""
        return StringUtils.isNotEmpty(provinceCode)
    }

    override fun initView(view: View?) {
        super.initView(view)
        showLayerLayout(DisplayUtils.dpToPx(38f))
        StatusBarHelper.setStatusBarDarkText(activity, false)
        requireView().findViewById<RecyclerView>(R.id.articleRv).run {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // The callback receives the tapped article and its position; the guard stops drawing
            // on a fragment that is being destroyed or detached.
            adapter = ArticleSelectAdapter { article, index ->
                if (!isDestroyedOrDetached) {
                    showArticleRoutes(article)
                    scrollToPosition(index)
                }
            }
        }
        // Null results and results for the current province are ignored, so only a province change
        // rewrites provinceCode and refreshes the list.
        mapSync = HomeArticleMapPresenter(mapController,
            { articles ->
                if (articles != null && provinceCode != articles.provinceCode) {
                    provinceCode = articles.provinceCode
                    refreshArticles(articles)
                }
            }
        )
        // Place markers for the article's related sites are attached to the root FrameLayout.
        routeOverlay = PlaceOverlay(mapController, requireView().findViewById<FrameLayout>(R.id.root))
        mapController.initOverlayController()
        mapController.setOverlayState(false, false)
        mapController.amap.uiSettings.setLogoBottomMargin(DisplayUtils.dpToPx(120f))

        requireView().findViewById<ImageView>(R.id.backIv).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.searchLayout).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.zoomInIv).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.zoomOutIv).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.locIv).setOnClickListener(this)
    }

    override fun loadContent() {
        // Gives null when nothing is cached for the code, and refreshArticles then returns at
        // once.
        refreshArticles(HomeArticleCache.getArticles()[provinceCode])
    }

    private fun refreshArticles(articles: HomeArticleModel?) {
        if (articles == null) {
            return
        }
        // When called from the presenter callback, provinceCode was just assigned, so this always
        // clears the old selected flags before a new selection is set.
        if (articles.provinceCode == provinceCode && CollectionUtils.isNotEmpty(articles.itemList)) {
            articles.itemList?.forEach { it.selected = false }
        }
        // The adapter's current selection decides the path. With none, the item at initialIndex is
        // selected, shown, scrolled to and drawn; with initialIndex 2 and three items, that is the
        // third item.
        val adapter = view?.findViewById<RecyclerView>(R.id.articleRv)?.adapter as? ArticleSelectAdapter
        val selectedArticle = adapter?.selectedArticle
        if (selectedArticle == null) {
            // An index past the list end gives null, so nothing is selected and
            // showArticleRoutes(null) only clears the routes.
            val target = articles.itemList?.getOrNull(initialIndex)
            target?.selected = true
            (view?.findViewById<RecyclerView>(R.id.articleRv)?.adapter as? ArticleSelectAdapter)
                ?.setArticles(articles.provinceCode, articles.itemList)
            view?.findViewById<RecyclerView>(R.id.articleRv)?.scrollToPosition(initialIndex)
            showArticleRoutes(target)
        } else {
            // An existing selection is marked again and the list is replaced, but its routes are
            // not redrawn here.
            selectedArticle.selected = true
            (view?.findViewById<RecyclerView>(R.id.articleRv)?.adapter as? ArticleSelectAdapter)
                ?.setArticles(articles.provinceCode, articles.itemList)
            view?.findViewById<RecyclerView>(R.id.articleRv)?.scrollToPosition(0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops presenter updates and hides the place markers when the fragment goes away.
        mapSync?.release()
        routeOverlay?.hide()
    }

    private fun showArticleRoutes(article: ArticleDetailModel?) {
        // Old routes are removed even when article is null, so a null article leaves no routes
        // drawn.
        overlays.forEach { it.hide() }
        overlays.clear()
        routeOverlay?.setPlaces(article?.relatedSites)
        if (article != null && !isDestroyedOrDetached) {
            // The dialog and the disabled listening stay in place until RouteLoadTask's delayed
            // block reverses both.
            showLoadingDialog()
            mapSync?.setListening(false)
            CallalinConfig.executeTask(RouteLoadTask(this, article))
        }
    }

    fun moveToPoi(address: PoiAddress?) {
        if (address != null) {
            mapController.setOverlayState(false, false)
            // The coordinates are passed lng first; the result is rebuilt as LatLng, which takes
            // lat first.
            val gcj = CoordinateTransform.toGcj02(address.lng, address.lat)
            mapController.amap.animateCamera(CameraUpdateFactory.changeLatLng(LatLng(gcj.lat, gcj.lng)))
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            // The clicked view is matched by comparing it with each view looked up again from the
            // layout.
            requireView().findViewById<ImageView>(R.id.backIv) -> onBackPressed()
            requireView().findViewById<ImageView>(R.id.zoomInIv) -> mapController.zoomIn()
            requireView().findViewById<ImageView>(R.id.zoomOutIv) -> mapController.zoomOut()
            requireView().findViewById<ImageView>(R.id.locIv) -> {
                // The location overlay is enabled only from the permission callback.
                LocationPermissionHelper.requestLocationPermission(CallalinConfig.getCurrentActivity()) {
                    mapController.setOverlayState(false, true)
                }
            }
            requireView().findViewById<LinearLayout>(R.id.searchLayout) -> {
                SearchLauncher.launchSearch(activity!!, object : SearchLauncher.SearchCallback() {
                    override fun onPoiSelected(poi: PoiAddress) {
                        moveToPoi(poi)
                    }

                    override fun onPlaceSelected(model: PlaceModel) {
                        mapController.setOverlayState(false, false)
                        // A place without geoPoint falls back to 0.0 for both coordinates.
                        val gcj = CoordinateTransform.toGcj02(
                            model.geoPoint?.lng ?: 0.0,
                            model.geoPoint?.lat ?: 0.0
                        )
                        mapController.amap.animateCamera(CameraUpdateFactory.changeLatLng(LatLng(gcj.lat, gcj.lng)))
                    }

                })
            }
        }
    }

    // Resolves each related route from the cache, the local database or the network and draws it on the map.
    private class RouteLoadTask(
        private val fragment: ArticleMapFragment,
        private val model: ArticleDetailModel
    ) : Runnable {

        override fun run() {
            // Routes are processed one by one, and a route that cannot be resolved does not stop
            // the rest.
            model.relatedRoutes?.forEach { routeArticleModel ->
                var route: VygRoute? = null
                var track: TrackModel? = null
                fragment.routeTrackMap.let { routeTrackMap ->
                    for (key in routeTrackMap.keys) {
                        if (key.rid == routeArticleModel.rid) {
                            route = key
                            track = routeTrackMap[key]
                            break
                        }
                    }
                }

                // Lookup order is cache, then local database, then network.
                if (route == null) {
                    route = RouteDao.getInstance().getRouteByRid(routeArticleModel.rid)
                }
                if (route == null) {
                    try {
                        // A network failure is logged and leaves route null, which leads to the
                        // toast below.
                        route = RouteApi().getRoute(routeArticleModel.rid)
                    } catch (e: Exception) {
                        LogUtils.error("HomeArticleMapFragment", e.toString())
                    }
                }
                if (track == null) {
                    // A cached track is reused; otherwise one is loaded from the resolved route,
                    // which may still be null here.
                    track = RouteUtils.loadTrack(route)
                }

                // An overlay is drawn and the route cached only when both route and track are
                // present; otherwise a toast is shown for that route.
                if (route != null && track != null) {
                    RouteOverlay(
                        fragment.mapController,
                        RouteOverlayOptions(route!!, track!!)
                            .setIconVisible(true)
                            .setVisible(true)
                            .setRouteClickListener {
                                // Tapping a drawn route opens RouteInfoPopup centered on the
                                // current activity's decor view.
                                val popup = RouteInfoPopup(
                                    fragment.mapController.mapView.context,
                                    route!!
                                )
                                val activity = CallalinConfig.getCurrentActivity()
                                val window = activity.window
                                popup.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
                            }
                    ).apply { show() }.also { fragment.overlays.add(it) }
                    fragment.routeTrackMap[route!!] = track!!
                } else {
                    ToastUtils.showToast("网络差无法绘制路线")
                }
            }
            // Runs after 500 ms and only while the fragment is alive; it closes the loading dialog
            // and fits the camera.
            fragment.runIfAliveDelayed(Runnable {
                fragment.dismissLoadingDialog()
                // The bounds cover each overlay's northeast and southwest corners plus every place
                // marker, with 100 px padding on each side.
                LatLngBounds.builder().also { boundBuilder ->
                    fragment.overlays.forEach { overlay ->
                        val bounds = overlay.bounds
                        boundBuilder.include(bounds?.northeast)
                        boundBuilder.include(bounds?.southwest)
                    }
                    fragment.routeOverlay?.getMarkers()?.forEach {
                        boundBuilder.include(it.position)
                    }
                    fragment.mapController.amap.moveCamera(
                        CameraUpdateFactory.newLatLngBoundsRect(
                            boundBuilder.build(), 100, 100, 100, 100
                        )
                    )
                }
                // Presenter listening resumes only here, after the camera has been moved.
                fragment.mapSync?.setListening(true)
            }, 500)
        }

    }


}
