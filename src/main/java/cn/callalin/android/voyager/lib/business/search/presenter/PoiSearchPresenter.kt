/*
 * Runs a keyword place search through the map SDK and turns the reply into list view models,
 * blocking the caller until the asynchronous callback arrives or five seconds pass. A
 * CountDownLatch hands the listener's result back to searchPois. It then builds one item per place
 * that has a point. When no places came back, it builds one item per suggested city instead, and
 * sortCitySuggestions moves the last located city to the front. Null means no text, a failed
 * search or a timed-out search; an empty list means a successful search with nothing to show.
 */
package cn.callalin.android.voyager.lib.business.search.presenter

import android.content.Context

import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.search.item.viewmodel.SearchPoiResultViewModel
import cn.callalin.android.voyager.lib.business.search.model.CitySugInfo
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress
import cn.callalin.android.voyager.lib.framework.location.CoordinateTransform
import cn.callalin.android.voyager.lib.framework.location.LocationService

import com.amap.api.services.core.AMapException
import com.amap.api.services.core.PoiItem
import com.amap.api.services.core.SuggestionCity
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class PoiSearchPresenter {

    /**
     * 查询Poi
     */
    fun searchPois(context: Context, searchText: String?, city: String?, page: Int): List<VygBaseItemViewModel>? {
        if (StringUtils.isEmpty(searchText)) {
            return null
        }

        val query = PoiSearch.Query(searchText, "", city)
        query.pageSize = 20
        query.pageNum = page

        val poiSearch = PoiSearch(context, query)
        // The latch starts at one and the listener counts it down on every callback, whatever the
        // result code, so await returns as soon as any reply arrives.
        val latch = CountDownLatch(1)
        var result: PoiResult? = null
        var isSuccess = false
        poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {

            override fun onPoiSearched(poiResult: PoiResult?, resultCode: Int) {
                if (resultCode == AMapException.CODE_AMAP_SUCCESS) {
                    isSuccess = true
                    result = poiResult
                }
                latch.countDown()
            }

            override fun onPoiItemSearched(poiItem: PoiItem?, resultCode: Int) {

            }
        })
        poiSearch.searchPOIAsyn()
        try {
            // On timeout await returns false without throwing; since no callback has run,
            // isSuccess stays false and null is returned below.
            latch.await(5, TimeUnit.SECONDS)
        } catch (t: Throwable) {
            if (t is InterruptedException) {
                // Catching InterruptedException clears the thread's interrupt flag, so it is set
                // again here and code further up the stack still sees the interruption.
                Thread.currentThread().interrupt()
            }
            isSuccess = false
        }

        if (!isSuccess || result == null) {
            return null
        }

        val viewModelList = ArrayList<VygBaseItemViewModel>()
        if (CollectionUtils.isNotEmpty(result!!.pois)) {
            for (item in result!!.pois) {
                // Places without a point are dropped, because the address needs coordinates.
                if (item.latLonPoint == null) continue
                val address = PoiAddress()
                // The SDK point is converted to WGS-84 before it is stored; the arguments go
                // longitude first, then latitude.
                val latlng = CoordinateTransform.toWgs84(item.latLonPoint.longitude, item.latLonPoint.latitude)
                address.lat = latlng.lat
                address.lng = latlng.lng
                address.province = item.provinceName
                address.cityName = item.cityName
                address.cityCode = item.cityCode
                address.district = item.adName
                address.street = item.snippet
                address.name = item.title
                val addr = StringBuilder()
                address.province?.let { prov ->
                    addr.append(prov)
                }
                address.cityName?.let { cityName ->
                    addr.append(cityName)
                }
                // The district is skipped when it equals the city name: province "P", city "C",
                // district "C" and street "S" give "PCS" rather than "PCCS".
                address.district?.let { district ->
                    if (address.cityName != address.district) {
                        addr.append(district)
                    }
                }
                address.townShip?.let { townShip ->
                    addr.append(townShip)
                }
                address.street?.let { street ->
                    addr.append(street)
                }
                address.address = addr.toString()
                // When every part is null the builder stays empty, and a fixed placeholder text is
                // shown instead.
                if (StringUtils.isEmpty(address.address)) {
                    address.address = "未知位置"
                }
                viewModelList.add(SearchPoiResultViewModel(address))
            }
        } else {
            // Reached when the page has no places; the reply may then list other cities where the
            // keyword matches, each with its suggestion count.
            if (CollectionUtils.isNotEmpty(result?.searchSuggestionCitys)) {
                val searchSuggestionCitys = result!!.searchSuggestionCitys
                for (sugCity in sortCitySuggestions(searchSuggestionCitys)) {
                    val sugInfo = CitySugInfo()
                    sugInfo.cityName = sugCity.cityName
                    sugInfo.cityCode = sugCity.cityCode
                    sugInfo.sugNum = sugCity.suggestionNum
                    viewModelList.add(SearchPoiResultViewModel(sugInfo))
                }
            }
        }
        return viewModelList
    }

    /**
     * 将当前城市放到第一位
     */
    private fun sortCitySuggestions(list: MutableList<SuggestionCity>): List<SuggestionCity> {
        if (CollectionUtils.isEmpty(list)) {
            return list
        }
        val lastLocation = LocationService.getInstance().lastLocation

        if (lastLocation != null && StringUtils.isNotEmpty(lastLocation.city)) {
            val curSug = list.firstOrNull {
                it.cityName == lastLocation.city
            } ?: return list

            list.remove(curSug)
            list.add(0, curSug)
            return list
        }
        return list
    }
}
