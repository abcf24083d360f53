/*
 * Turns a longitude/latitude pair into a PoiAddress using the AMap geocoder, and can also fill in
 * its altitude from SearchApi's elevation lookup. reverseGeocode and resolveAddress are blocking
 * and must run off the main thread. resolveAddressAsync runs the same path on a background task
 * and posts the result back. reverseGeocodeAsync leaves the result to an AMap listener. Each path
 * that gets a geocoder result ends in toPoiAddress, which maps the geocoder fields and builds the
 * detail address and a display name through buildDisplayName.
 */
package cn.callalin.android.voyager.lib.business.search

import android.content.Context
import android.text.TextUtils
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.voyager.lib.business.search.api.SearchApi
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult

object PoiSearchHelper {
   /**
    * Callback for resolveAddressAsync; it receives null when no address could be built.
    */
   interface AddressCallback {
      fun onAddressResolved(address: PoiAddress?)
   }

   fun reverseGeocodeAsync(context: Context, listener: GeocodeSearch.OnGeocodeSearchListener,
       lng: Double, lat: Double, gcj02: Boolean) {
      val geocodeSearch = GeocodeSearch(context)
      geocodeSearch.setOnGeocodeSearchListener(listener)
      // LatLonPoint takes latitude first, so lng and lat swap places here. The coordinate type
      // tells the geocoder whether the input is already "autonavi" or is "gps".
      val query = RegeocodeQuery(LatLonPoint(lat, lng), 1000f, if (gcj02) "autonavi" else "gps")
      geocodeSearch.getFromLocationAsyn(query)
   }

   @JvmStatic
   fun reverseGeocode(context: Context?, lng: Double, lat: Double, gcj02: Boolean): PoiAddress? {
      // Returns null without touching the geocoder when there is no context or no network, so
      // callers cannot tell these cases from a failed lookup.
      if (context == null || !NetworkUtils.isNetworkConnected()) {
         return null
      }
      val geocodeSearch = GeocodeSearch(context)
      val query = RegeocodeQuery(LatLonPoint(lat, lng), 1000f, if (gcj02) "autonavi" else "gps")
      return try {
         // This is a synchronous network call, so it blocks the calling thread until the geocoder
         // answers.
         val response = geocodeSearch.getFromLocation(query)
         // Wrapping the response in a RegeocodeResult with the success code lets the same
         // toPoiAddress used by listener callbacks do the mapping.
         val result = RegeocodeResult(query, response)
         toPoiAddress(result, AMapException.CODE_AMAP_SUCCESS)
      } catch (e: AMapException) {
         LogUtils.logException("SearchHelper", e)
         null
      }
   }

   @JvmStatic
   fun resolveAddressAsync(context: Context, lng: Double, lat: Double, onSearchResultListener: AddressCallback) {
      CallalinConfig.executeTask {
         // Both lookups block on the network, so they run inside CallalinConfig.executeTask. The
         // listener is posted afterwards and receives null when geocoding failed or was skipped.
         val poiAddress = reverseGeocode(context, lng, lat, false)
         if (poiAddress != null) {
            // fetchElevation returns 0.0 on failure, so an alt of 0 may mean the elevation lookup
            // failed.
            poiAddress.alt = SearchApi().fetchElevation(lng, lat)
         }
         ToastUtils.post { onSearchResultListener.onAddressResolved(poiAddress) }
      }
   }

   @JvmStatic
   fun resolveAddress(context: Context, lng: Double, lat: Double): PoiAddress? {
      val poiAddress = reverseGeocode(context, lng, lat, false)
      if (poiAddress != null) {
         poiAddress.alt = SearchApi().fetchElevation(lng, lat)
      }
      return poiAddress
   }

   @JvmStatic
   fun toPoiAddress(result: RegeocodeResult?, rCode: Int): PoiAddress? {
      if (rCode != AMapException.CODE_AMAP_SUCCESS || result == null) {
         return null
      }
      val address = result.regeocodeAddress ?: return null
      val poi = PoiAddress()
      // Coordinates come from the query point, that is, what the caller asked for, not from a
      // matched location.
      poi.lng = result.getRegeocodeQuery().getPoint().getLongitude()
      poi.lat = result.getRegeocodeQuery().getPoint().getLatitude()
      poi.province = address.province

      // 省code
      val adCode = address.adCode
      if (adCode != null && adCode.length > 2) {
         // Keeps the first two characters and pads with zeros, so adCode "330106" becomes
         // "330000". Codes of two characters or fewer leave provinceCode unset.
         poi.provinceCode = adCode.substring(0, 2) + "0000"
      }

      // 城市
      poi.cityCode = address.cityCode
      if (TextUtils.isEmpty(address.city)) {
         // 直辖市
         poi.cityName = address.district
      } else {
         poi.cityName = address.city
      }
      poi.district = address.district
      poi.townShip = address.township

      // 街道
      val streetNumber = address.streetNumber
      if (streetNumber != null) {
         poi.street = streetNumber.street + streetNumber.number
      }

      // 详细地址
      val detail = StringBuilder()
      poi.province?.let {
         detail.append(it)
      }
      poi.cityName?.let {
         detail.append(it)
      }
      poi.district?.let {
         // When city was empty, cityName already holds the district, so appending it again would
         // repeat it. For example, cityName "D" and district "D" add "D" only once.
         if (poi.cityName != it) {
            detail.append(it)
         }
      }
      poi.townShip?.let {
         detail.append(it)
      }
      poi.street?.let {
         detail.append(it)
      }
      // The parts are joined with no separators, in the order province, city, district, township,
      // street.
      poi.address = detail.toString()
      if (StringUtils.isEmpty(poi.address)) {
         poi.address = "未知位置"
      }

      // 地址名称
      poi.name = buildDisplayName(address.formatAddress, arrayOf(
          poi.province,
          poi.cityName,
          poi.district,
          poi.townShip,
          poi.street,
          address.neighborhood
      ))
      return poi
   }

   /**
    * 构建地址名称：从全地址中依次去掉各级地址标签，剩余部分作为名称
    *
    * @param formatAddress 全地址
    * @param tags          地址标签组成
    * @return 地址名称，为空时为“未知位置”
    */
   private fun buildDisplayName(formatAddress: String?, tags: Array<String?>): String {
      // Example: formatAddress "PCDTS" with tags "P","C","D","T","S" leaves "CDTS", "DTS", "TS",
      // "S" and then an empty string, so the name becomes the last removed tag "S". A null
      // formatAddress skips the loop and ends in the fallback.
      var name: String? = formatAddress
      if (name != null) {
         for ((index, tag) in tags.withIndex()) {
            if (!StringUtils.isEmpty(tag)) {
               // 最后一个标签只去掉第一次出现，其余标签全部去掉
               name = if (index == tags.lastIndex) name?.replaceFirst(tag!!, "") else name?.replace(tag!!, "")
               if (name == "") {
                  // 全地址已被标签去空时，以该标签作为名称
                  name = tag
                  break
               }
            }
         }
      }
      // Also reached when formatAddress was null, or when tags removed part of it but left nothing
      // and no break happened.
      if (StringUtils.isEmpty(name)) {
         name = "未知位置"
      }
      return name!!
   }
}
