/*
 * Shows places on an AMap in three zoom tiers, using markers that are created once and then shown
 * or hidden rather than removed. Province count markers (statMarkers) show below
 * provinceZoomLimit, city count markers (cityMarkers) show from provinceZoomLimit up to
 * cityZoomLimit, and single place markers (placeMarkers) show at or above cityZoomLimit. A focused
 * city switches to its own set, cityPlaceMarkers. Camera-finish events feed refreshForZoom, which
 * picks the tier, and marker taps or selectArea drill down through focusStatModel. Network fetches
 * run on CallalinConfig.executeTask and post marker work back to the main thread, where each block
 * checks host. release() detaches the listeners and clears host.
 */
package cn.callalin.android.voyager.lib.business.place.list

import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.widget.TextView
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.core.utils.MainThreadUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.map.controller.AMapController
import cn.callalin.android.voyager.lib.business.map.MapHelper
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress
import cn.callalin.android.voyager.lib.framework.route.toMapLatLng
import cn.callalin.android.voyager.lib.framework.widget.CenteredImageSpan
import cn.callalin.android.voyager.lib.framework.widget.DigitFontTextView
import cn.callalin.android.voyager.lib.util.FormatUtils
import cn.callalin.android.voyager.lib.util.ToastUtils
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions

/**
 * Takes map camera-change and marker-tap events from mapController. onCityChosen gets the focused
 * stat's title, its city code and the isMunicipality result, and showPlaceCard gets the PlaceModel
 * of a tapped place marker.
 */
class PlaceMarkerManager(
        private var host: PlaceListFragment?,
        private val mapController: AMapController,
        private val onCityChosen: (title: String, cityCode: String, isMunicipality: Boolean) -> Unit,
        private val showPlaceCard: (PlaceModel) -> Unit) : AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {

    /**
     * Area codes are compared as plain strings. selectArea treats nationCode as the whole map. The
     * six codes below are the set isMunicipality checks; such areas skip the province tier and are
     * focused as a city straight away.
     */
    private val nationCode = "000000"// 全国 code
    private val beijingCode = "110000"
    private val tianjinCode = "120000"
    private val shanghaiCode = "310000"
    private val chongqingCode = "500000"
    private val hongKongCode = "810000"
    private val macauCode = "820000"

    /**
     * These are the tier limits used by refreshForZoom. For example, zoom 6.5 shows province
     * markers, 8.0 shows city markers, and 9.0 or more shows place markers.
     */
    private val cityZoomLimit = 9f
    private val provinceZoomLimit = 7f

    /**
     * A non-null selectedStat means one city is focused, and every zoom then shows only that
     * city's cityPlaceMarkers. selectedProvinceCode, together with currentLevel PROVINCE, limits
     * visible markers to one province.
     */
    private var selectedStat: PlaceStatModel? = null
    private var selectedProvinceCode: String? = null

    /**
     * Passed as the radius to fetchNearby around the screen centre, as the value 100000.
     */
    private val searchRadius = 100 * 1000
    private var currentLevel = PlaceLevel.ALL
    /**
     * updateMarkerVisibility reads this cached value, not the live camera. Before the first
     * onCameraChangeFinish, markers are judged at 7: a province marker with range [0, 7) stays
     * hidden, and a city marker with range [7, 9) may show.
     */
    private var currentZoom = provinceZoomLimit
    private val statMarkers = ArrayList<Marker>()
    /**
     * cityMarkers is keyed by provinceCode and cityPlaceMarkers by cityCode. placeMarkers is keyed
     * by geoPoint, so createPlaceMarker reuses the marker already placed at the same point instead
     * of adding another.
     */
    private val cityMarkers = HashMap<String, MutableList<Marker>>()
    private val cityPlaceMarkers = HashMap<String, MutableList<Marker>>()
    private val placeMarkers = HashMap<PoiAddress, Marker>()

    /**
     * Holds only stats whose siteCount is 0, filled by createStatMarker. selectArea and
     * focusOnSelection use a hit here to spot an area that has no places.
     */
    private val statModelsByCode = HashMap<String, PlaceStatModel>()

    /**
     * Removing each listener before adding it keeps this instance registered at most once. The
     * camera starts at the province limit, and province and city stats then load in the
     * background.
     */
    init {
        mapController.apply {
            removeCameraChangeListener(this@PlaceMarkerManager)
            addCameraChangeListener(this@PlaceMarkerManager)
            removeMarkerClickListener(this@PlaceMarkerManager)
            addMarkerClickListener(this@PlaceMarkerManager)
            initOverlayController()
            setOverlayVisible(true)
            zoomTo(provinceZoomLimit)
        }
        loadAllStats()
    }

    /**
     * Grows by one on every place-marker tap, so the last tapped marker draws above all earlier
     * ones.
     */
    private var zIndexCounter = 0f
    private fun nextZIndex(): Float {
        zIndexCounter++
        return zIndexCounter
    }

    fun getHost() = host

    fun getCityZoom() = cityZoomLimit

    /**
     * Handles an area chosen outside the map. Equal codes mean a province was chosen, and
     * different codes mean a city inside provinceCode. When no marker matches, the code falls
     * through to reload the stats and retry.
     */
    fun selectArea(areaCode: String, provinceCode: String) {
        if (areaCode == provinceCode) { // 传来的是省 code
            selectedStat = null
            if (nationCode == areaCode) {
                // 全国
                currentLevel = PlaceLevel.ALL
                selectedProvinceCode = null
                mapController.zoomTo(6f)
                return
            }
            currentLevel = PlaceLevel.PROVINCE
            selectedProvinceCode = areaCode
            // A hit means the province has no places. The camera still moves there, and the toast
            // is shown instead of loading markers.
            val stat = statModelsByCode[areaCode]
            if (stat != null) {
                if (isMunicipality(areaCode)) {
                    focusStatModel(stat)
                } else {
                    mapController.aMap.moveCamera(CameraUpdateFactory.changeLatLng(LatLng(stat.lat, stat.lng).toMapLatLng()))
                    mapController.zoomTo(provinceZoomLimit)
                }
                ToastUtils.showToast("该地区暂无场地，正在收录中")
                return
            }
            // Looks for the loaded province marker. A municipality is focused as a city, so the
            // province filter is cleared again first. Any other province is centred at the
            // province limit, which is the first zoom of the city tier.
            for (marker in statMarkers) {
                val state = marker.`object` as? PlaceStatModel
                if (state != null && state.provinceCode == areaCode) {
                    if (isMunicipality(state.cityCode)) {
                        selectedProvinceCode = null
                        currentLevel = PlaceLevel.ALL
                        focusStatModel(state)
                    } else {
                        mapController.aMap.moveCamera(CameraUpdateFactory.changeLatLng(LatLng(state.lat, state.lng).toMapLatLng()))
                        mapController.zoomTo(provinceZoomLimit)
                    }
                    return
                }
            }
        } else { // 传来的是市 code
            selectedProvinceCode = null
            currentLevel = PlaceLevel.ALL
            val stat = statModelsByCode[areaCode]
            if (stat != null) {
                focusStatModel(stat)
                ToastUtils.showToast("该地区暂无场地，正在收录中")
                return
            }
            // 找到该 city
            val markers = cityMarkers[provinceCode]
            if (CollectionUtils.isNotEmpty(markers)) {
                for (marker in markers!!) {
                    val cityStat = marker.`object` as? PlaceStatModel
                    if (cityStat != null && cityStat.cityCode == areaCode) {
                        focusStatModel(cityStat)
                        return
                    }
                }
                // If no marker matches the city, a stand-alone selection holding only the two
                // codes is made. refreshForZoom then hides every tier, and no cityPlaceMarkers
                // entry has this cityCode, so the map shows no markers.
                selectedStat = PlaceStatModel().apply {
                    this.cityCode = areaCode
                    this.provinceCode = provinceCode
                }
                val aMap = mapController.aMap
                onCameraChangeFinish(aMap.cameraPosition)
                ToastUtils.showToast("该地区暂无场地，正在收录中")
                for (list in cityPlaceMarkers.values) {
                    for (marker in list) {
                        updateMarkerVisibility(marker, 0f, 21f)
                    }
                }
                return
            }
        }

        // Reached when no province or city marker matched. selectArea is called again from the
        // callback after a successful reload.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToast("网络异常，稍后再试")
        } else {
            loadAllStats {
                selectArea(areaCode, provinceCode)
            }
        }
    }

    /**
     * Runs on a worker thread. Markers are touched only inside MainThreadUtils.post, and each posted
     * block is dropped once the host is gone or release() has cleared it.
     */
    private fun loadAllStats(callback: (() -> Unit)? = null) {
        // Fetches province-level stats and then city-level stats for every province code found.
        // The statMarkers.isEmpty() check in the posted block keeps repeated loads from adding
        // duplicate province markers.
        CallalinConfig.executeTask {
            try {
                val stats = PlaceApi().fetchStats()
                MainThreadUtils.post {
                    if (host?.isDestroyedOrDetached == false && statMarkers.isEmpty()) {
                        stats?.apply {
                            for (stat in this) {
                                val marker = createStatMarker(stat, true)
                                if (marker != null) {
                                    statMarkers.add(marker)
                                    updateMarkerVisibility(marker, 0f, provinceZoomLimit)
                                }
                            }
                        }
                    }
                }
                // City stats are fetched only while no city markers exist, so later calls load
                // just the province tier.
                if (cityMarkers.isEmpty()) {
                    val provinceSet = HashSet<String>().apply {
                        stats?.forEach { stat ->
                            add(stat.provinceCode)
                        }
                    }
                    loadStatsForProvinces(provinceSet, callback)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Called on the worker thread. The callback runs only if city markers exist, from this load or
     * an earlier one, and the host is still alive. Otherwise it is never invoked.
     */
    private fun loadStatsForProvinces(provinceSet: HashSet<String>, callback: (() -> Unit)?) {
        // An empty province set, for example when the first fetch returned null, skips the city
        // fetch, and the callback is not run.
        if (provinceSet.isNotEmpty()) {
            try {
                val stats = PlaceApi().fetchStats(provinceSet)
                MainThreadUtils.post {
                    // A load that an earlier one has beaten to the city markers still answers.
                    if (host?.isDestroyedOrDetached == false && cityMarkers.isNotEmpty()) {
                        callback?.invoke()
                    } else if (host?.isDestroyedOrDetached == false) {
                        // New city markers are grouped under their provinceCode and judged for the
                        // range [provinceZoomLimit, cityZoomLimit).
                        val markers = ArrayList<Marker>()
                        stats?.forEach { stat ->
                            val marker = createStatMarker(stat, false)
                            if (marker != null) {
                                markers.add(marker)
                            }
                        }
                        if (CollectionUtils.isNotEmpty(markers)) {
                            for (marker in markers) {
                                val stat = marker.`object` as? PlaceStatModel
                                if (stat != null) {
                                    if (cityMarkers[stat.provinceCode] == null) {
                                        cityMarkers[stat.provinceCode] = ArrayList()
                                    }
                                    cityMarkers[stat.provinceCode]!!.add(marker)
                                    updateMarkerVisibility(marker, provinceZoomLimit, getCityZoom())
                                }
                            }
                            callback?.invoke()
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Makes the stat the current selection, reports it through onCityChosen, hides all three tiers
     * and fits the camera to the city boundary with no padding. The place markers of that city are
     * fetched only once and kept in cityPlaceMarkers.
     */
    private fun focusStatModel(stat: PlaceStatModel) {
        selectedStat = stat
        onCityChosen(stat.title, stat.cityCode, isMunicipality(stat.cityCode))

        hideStatMarkers()
        hideCityMarkers()
        hidePlaceMarkers()
        mapController.aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                LatLngBounds.Builder()
                        .include(stat.cityBoundary?.topLeft?.toLatLng()?.toMapLatLng())
                        .include(stat.cityBoundary?.bottomRight?.toLatLng()?.toMapLatLng()).build(),
                0))
        if (CollectionUtils.isEmpty(cityPlaceMarkers[stat.cityCode])) {
            CallalinConfig.executeTask {
                try {
                    // Asks for the first page of places for the city, passing stat.siteCount as
                    // the last argument.
                    val items = PlaceApi().fetchPage(1, null,
                            stat.cityCode, stat.siteCount)
                    MainThreadUtils.post {
                        if (host?.isDestroyedOrDetached == false) {
                            items?.forEach { item ->
                                val marker = createPlaceMarker(item)
                                if (marker != null) {
                                    if (cityPlaceMarkers[item.cityCode] == null) {
                                        cityPlaceMarkers[item.cityCode] = ArrayList()
                                    }
                                    cityPlaceMarkers[item.cityCode]!!.add(marker)
                                }
                            }
                            // Every city's list is checked again. updateMarkerVisibility shows
                            // only the entries whose cityCode matches selectedStat, so markers of
                            // cities focused earlier stay hidden.
                            for (markers in cityPlaceMarkers.values) {
                                for (marker in markers) {
                                    updateMarkerVisibility(marker, 0f, 21f)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A failed fetch shows a toast only when the device is offline; other errors
                    // pass silently.
                    if (!NetworkUtils.isNetworkConnected()) {
                        ToastUtils.showToast("网络异常，稍后再试")
                    }
                }
            }
        } else {
            for (markers in cityPlaceMarkers.values) {
                for (marker in markers) {
                    updateMarkerVisibility(marker, 0f, 21f)
                }
            }
        }
    }

    /**
     * Stats with siteCount 0 get no marker. They are stored in statModelsByCode under cityCode, or
     * under provinceCode when cityCode is empty or "0". That write is posted, so it runs after the
     * block that is building markers.
     */
    private fun createStatMarker(stat: PlaceStatModel, saveStat: Boolean): Marker? {
        if (host?.isDestroyedOrDetached == false) {
            if (stat.siteCount == 0) {
                MainThreadUtils.post {
                    statModelsByCode[if (!StringUtils.isEmpty(stat.cityCode) && stat.cityCode != "0") {
                        stat.cityCode
                    } else {
                        stat.provinceCode
                    }] = stat
                }
                return null
            }
            // The icon is drawn from a view inflated with the count and title. The marker starts
            // hidden and not clickable, and the caller's updateMarkerVisibility decides whether it
            // shows.
            val view = View.inflate(CallalinConfig.getContext(), R.layout.vyg__place_stat_marker_view, null)
            val countTv = view.findViewById<DigitFontTextView>(R.id.countTv)
            countTv.text = stat.showCount
            val areaTv = view.findViewById<TextView>(R.id.areaTv)
            areaTv.text = stat.title
            val options = MarkerOptions()
            options.position(LatLng(stat.lat, stat.lng).toMapLatLng())
            options.icon(BitmapDescriptorFactory.fromView(view))
            val marker: Marker = mapController.aMap.addMarker(options)
            marker.`object` = stat
            marker.alpha = 0f
            marker.isClickable = false
            return marker
        }
        return null
    }

    private fun createPlaceMarker(item: PlaceModel): Marker? {
        if (host?.isDestroyedOrDetached == false) {
            // Items without a geoPoint get no marker.
            item.geoPoint ?: return null
            item.geoPoint?.let { pt ->
                var marker: Marker? = placeMarkers[pt]
                if (marker == null) {
                    val view = View.inflate(CallalinConfig.getContext(),
                            R.layout.vyg__place_marker_view, null)
                    val options = MarkerOptions()
                    // For places with a mission, the first two characters of the title text are
                    // covered by the challenge icon span, and the rest shows the title.
                    if (item.hasMission) {
                        val centeredImageSpan = CenteredImageSpan(CallalinConfig.getContext(), R.drawable.vyg__place_icon_challenge)
                        val spannableString = SpannableString("挑战 " + item.title)
                        spannableString.setSpan(centeredImageSpan, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        view.findViewById<TextView>(R.id.titleTv).text = spannableString
                    } else {
                        view.findViewById<TextView>(R.id.titleTv).text = item.title
                    }
                    options.position(LatLng(pt.lat, pt.lng).toMapLatLng())
                    options.icon(BitmapDescriptorFactory.fromView(view))
                    marker = mapController.aMap.addMarker(options)
                    marker!!.`object` = item
                    marker.alpha = 0f
                    marker.isClickable = false
                }
                return marker
            }
        }
        return null
    }

    /**
     * Taps on hidden markers (alpha 0) are ignored. Returning true consumes every tap, so the map
     * does not run its own marker-click handling.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        marker.let {
            if (it.alpha != 0f) {
                when (val tag = marker.`object`) {
                    is PlaceStatModel -> {
                        // A tap on a non-municipality province marker zooms to the province limit
                        // and centres on it, so the next camera finish shows the city tier.
                        if (statMarkers.contains(marker)) {
                            // 省份 marker
                            if (isMunicipality(tag.cityCode)) {
                                focusStatModel(tag)
                            } else {
                                mapController.zoomTo(provinceZoomLimit)
                                mapController.aMap.moveCamera(CameraUpdateFactory.changeLatLng(marker.position))
                            }
                        } else {
                            focusStatModel(tag) // cityMarker, 聚焦
                        }
                    }
                    is PlaceModel -> {
                        // A place tap raises the marker, opens its card and centres the map on it
                        // without changing the zoom.
                        marker.zIndex = nextZIndex()
                        showPlaceCard(tag)
                        mapController.aMap.moveCamera(CameraUpdateFactory.changeLatLng(marker.position))
                    }
                    else -> Unit
                }
            }
        }
        return true
    }

    override fun onCameraChange(cameraPosition: CameraPosition?) {

    }

    override fun onCameraChangeFinish(cameraPosition: CameraPosition) {
        // Zoom is rounded to one decimal before the tier is chosen, and the same value is later
        // used by updateMarkerVisibility.
        currentZoom = FormatUtils.formatOneDecimal(cameraPosition.zoom.toDouble()).toFloat()
        refreshForZoom(currentZoom)
    }

    private fun refreshForZoom(currentZoom: Float) {
        // A focused city overrides the zoom tiers: at any zoom only its cityPlaceMarkers are
        // judged, with the full range [0, 21).
        if (selectedStat != null) {
            hideStatMarkers()
            hideCityMarkers()
            hidePlaceMarkers()
            for (markers in cityPlaceMarkers.values) {
                for (marker in markers) {
                    updateMarkerVisibility(marker, 0f, 21f)
                }
            }
        } else {
            hideCityPlaceMarkers()
            // With no focus, a zoom of 8.5, for example, falls in [7, 9) and shows city markers.
            when {
                currentZoom < provinceZoomLimit -> refreshProvinceLevel()
                currentZoom >= provinceZoomLimit && currentZoom < cityZoomLimit -> refreshCityLevel()
                else -> refreshDistrictLevel()
            }
        }
    }

    private fun refreshProvinceLevel() {
        hideCityMarkers()
        hidePlaceMarkers()
        // An empty tier triggers a reload; the new markers are judged once they are created.
        if (statMarkers.isEmpty()) {
            loadAllStats()
        } else {
            for (marker in statMarkers) {
                updateMarkerVisibility(marker, 0f, provinceZoomLimit)
            }
        }
    }

    private fun refreshCityLevel() {
        hideStatMarkers()
        hidePlaceMarkers()
        if (cityMarkers.isEmpty()) {
            loadAllStats()
        } else {
            for (markers in cityMarkers.values) {
                for (marker in markers) {
                    updateMarkerVisibility(marker, provinceZoomLimit, cityZoomLimit)
                }
            }
        }
    }

    /**
     * Fetches places near the screen centre on every camera finish at the place tier. Markers pile
     * up in placeMarkers and are not removed, and the whole map of them is judged again for
     * [cityZoomLimit, 21).
     */
    private fun refreshDistrictLevel() {
        hideCityMarkers()
        hideStatMarkers()
        val center = MapHelper.getCenterLatLng(mapController.mapView, mapController.aMap)
        CallalinConfig.executeTask {
            try {
                val items = PlaceApi().fetchNearby(
                        center.longitude, center.latitude,
                        searchRadius, selectedProvinceCode)
                MainThreadUtils.post {
                    if (host?.isDestroyedOrDetached == false) {
                        items?.forEach { item ->
                            val marker = createPlaceMarker(item)
                            if (marker != null) {
                                // Stores the marker under the item's geoPoint, which
                                // createPlaceMarker has already checked is not null.
                                placeMarkers[item.geoPoint!!] = marker
                            }
                        }
                        for (marker in placeMarkers.values) {
                            updateMarkerVisibility(marker, getCityZoom(), 21f)
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Hiding also turns off clicks. onMarkerClick checks alpha as well, so a hidden marker cannot
     * be tapped either way.
     */
    private fun hideCityMarkers() {
        for (markers in cityMarkers.values) {
            for (marker in markers) {
                marker.alpha = 0f
                marker.isClickable = false
            }
        }
    }

    private fun hideStatMarkers() {
        for (marker in statMarkers) {
            marker.alpha = 0f
            marker.isClickable = false
        }
    }

    private fun hidePlaceMarkers() {
        for (marker in placeMarkers.values) {
            marker.alpha = 0f
            marker.isClickable = false
        }
    }

    private fun hideCityPlaceMarkers() {
        for (markers in cityPlaceMarkers.values) {
            for (marker in markers) {
                marker.alpha = 0f
                marker.isClickable = false
            }
        }
    }

    /**
     * A marker shows only when fromZoom <= currentZoom < toZoom and its model passes the filter
     * below. For example, a city marker at zoom 7.5 with range [7, 9), siteCount 3 and level ALL
     * shows; with level PROVINCE and a different provinceCode it is hidden.
     */
    private fun updateMarkerVisibility(marker: Marker, fromZoom: Float, toZoom: Float) {
        if (currentZoom < fromZoom || currentZoom >= toZoom) {
            marker.alpha = 0f
            marker.isClickable = false
        } else {
            when (val obj = marker.`object`) {
                is PlaceStatModel -> {
                    if (obj.siteCount > 0 && (currentLevel === PlaceLevel.ALL || obj.provinceCode == selectedProvinceCode)) {
                        marker.alpha = 1f
                        marker.isClickable = true
                        return
                    }
                }
                is PlaceModel -> {
                    // While a city is focused, place markers are matched by cityCode alone;
                    // otherwise the province filter applies.
                    if (selectedStat != null) {
                        val stat = selectedStat as PlaceStatModel
                        if (stat.cityCode == obj.cityCode) {
                            marker.alpha = 1f
                            marker.isClickable = true
                            return
                        }
                    } else if (currentLevel === PlaceLevel.ALL || obj.provinceCode == selectedProvinceCode) {
                        marker.alpha = 1f
                        marker.isClickable = true
                        return
                    }
                }
            }
            marker.alpha = 0f
            marker.isClickable = false
        }
    }

    /**
     * Checked against cityCode by focusStatModel and onMarkerClick, but selectArea also passes
     * province codes.
     */
    private fun isMunicipality(cityCode: String): Boolean {
        return beijingCode == cityCode || tianjinCode == cityCode || shanghaiCode == cityCode ||
                chongqingCode == cityCode || hongKongCode == cityCode || macauCode == cityCode
    }

    /**
     * Leaves a focused city and returns to the overview. It returns false when nothing is selected
     * or no location is found. The zero-site record for the city is tried first, then the province
     * marker of the selection.
     */
    fun focusOnSelection(): Boolean {
        selectedStat?.let { stat ->
            val model = statModelsByCode[stat.cityCode]
            if (model != null) {
                resetAndMoveTo(LatLng(model.lat, model.lng).toMapLatLng())
                return true
            }
            for (marker in statMarkers) {
                val state = marker.`object` as? PlaceStatModel
                if (state != null && state.provinceCode == stat.provinceCode) {
                    resetAndMoveTo(marker.position)
                    return true
                }
            }
        }
        return false
    }

    /**
     * Clears all selection and filter state before moving, so the camera-finish refresh that
     * follows uses the zoom tiers again.
     */
    private fun resetAndMoveTo(latLng: LatLng) {
        selectedStat = null
        selectedProvinceCode = null
        currentLevel = PlaceLevel.ALL
        mapController.zoomTo(provinceZoomLimit)
        mapController.aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng))
        hideCityPlaceMarkers()
    }

    /**
     * The markers stay on the map. With host null, createStatMarker and createPlaceMarker return
     * null from then on.
     */
    fun release() {
        mapController.apply {
            removeCameraChangeListener(this@PlaceMarkerManager)
            removeMarkerClickListener(this@PlaceMarkerManager)
        }
        host = null
    }

}
