package cn.callalin.android.voyager.lib.business.search.api

import cn.callalin.android.core.api.ApiResponse
import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.UrlUtils
import cn.callalin.android.voyager.lib.base.api.ApiConfig
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel
import cn.callalin.android.voyager.lib.business.search.model.SearchGather
import cn.callalin.android.voyager.lib.business.ucenter.item.article.ArticleModel
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo

/**
 * Builds GET paths for the search endpoints and the elevation lookup, and sends them through the
 * get method inherited from ApiConfig. Each search method takes the page number from PageModel and
 * the URL-encoded keyword, then parses the response's data array into its model list. These
 * methods let InternalException, ApiException and HttpException reach the caller. fetchElevation
 * works differently: it catches every exception and reports failure as 0.0.
 */
class SearchApi : ApiConfig() {
   /**
    * 搜索路线
    *
    * @param pageModel 页面数据
    * @param kw        搜索关键字
    * @return 路线列表
    */
   @Throws(InternalException::class, ApiException::class, HttpException::class)
   fun searchRoutes(pageModel: PageModel, kw: String): List<VygRoute>? {
      // Page comes first and kw second, so page 2 gives "/api/open/search/route.htm?page=2&kw="
      // followed by the UTF-8 encoded keyword. Encoding keeps characters such as & or = in the
      // keyword from breaking the query string.
      val data: StringBuilder = StringBuilder("/api/open/search/route.htm?page=")
      data.append(pageModel.page).append("&")
              .append("kw=").append(UrlUtils.encode(kw, "UTF-8"))
      // get returns the response directly, so the call blocks until the request ends. The nullable
      // return type allows a null list.
      return get(data.toString()).getDataArray(VygRoute::class.java)
   }

   /**
    * 搜索站点
    *
    * @param pageModel 页面数据
    * @param kw        搜索关键字
    * @return 站点列表
    */
   @Throws(InternalException::class, ApiException::class, HttpException::class)
   fun searchPlaces(pageModel: PageModel, kw: String): MutableList<PlaceModel>? {
      val data: StringBuilder = StringBuilder("/api/open/search/site.htm?page=")
      data.append(pageModel.page).append("&")
              .append("kw=").append(UrlUtils.encode(kw, "UTF-8"))
      // Returns a MutableList, unlike the other searches, so callers can change the list in place.
      return get(data.toString()).getDataArray(PlaceModel::class.java)
   }

   /**
    * 搜索文章
    *
    * @param pageModel 页面数据
    * @param kw        搜索关键字
    * @return 文章列表
    */
   @Throws(InternalException::class, ApiException::class, HttpException::class)
   fun searchArticles(pageModel: PageModel, kw: String): List<ArticleModel>? {
      val data: StringBuilder = StringBuilder("/api/open/search/article.htm?page=")
      data.append(pageModel.page).append("&")
              .append("kw=").append(UrlUtils.encode(kw, "UTF-8"))
      return get(data.toString()).getDataArray(ArticleModel::class.java)
   }

   /**
    * 搜索用户
    *
    * @param pageModel 页面数据
    * @param kw        搜索关键字
    * @return 用户列表
    */
   @Throws(InternalException::class, ApiException::class, HttpException::class)
   fun searchUsers(pageModel: PageModel, kw: String): List<VygUserInfo>? {
      val data: StringBuilder = StringBuilder("/api/open/search/user.htm?page=")
      data.append(pageModel.page).append("&")
              .append("kw=").append(UrlUtils.encode(kw, "UTF-8"))
      return get(data.toString()).getDataArray(VygUserInfo::class.java)
   }

   /**
    * 综合搜索
    *
    * @param pageModel 页面数据
    * @param kw        搜索关键字
    * @return 搜索列表
    */
   @Throws(InternalException::class, ApiException::class, HttpException::class)
   fun searchAll(pageModel: PageModel, kw: String): List<SearchGather>? {
      // Same scheme as the other searches; only the endpoint and the element class differ.
      val data: StringBuilder = StringBuilder("/api/open/search/all.htm?page=")
      data.append(pageModel.page).append("&")
              .append("kw=").append(UrlUtils.encode(kw, "UTF-8"))
      return get(data.toString()).getDataArray(SearchGather::class.java)
   }

   /**
    * 根据经纬度查询海拔高度
    *
    * @param lng 经度
    * @param lat 纬度
    * @return 高度，查询失败时为0
    */
   fun fetchElevation(lng: Double, lat: Double): Double {
      try {
         val data: StringBuilder = StringBuilder("/api/open/common/elevation.htm")
         // Coordinates are appended as Kotlin's Double text with longitude first, so lng 120.15
         // and lat 30.28 give "?lng=120.15&lat=30.28".
         data.append("?lng=" + lng)
         data.append("&lat=" + lat)
         val apiResponse: ApiResponse = get(data.toString())
         val alt = apiResponse.data
         // A response without data falls through to the 0.0 return.
         if (alt != null) {
            val alti = alt.getString("elevation")
             // A non-numeric "elevation" value throws NumberFormatException, which the catch below
             // turns into 0.0.
             return alti.toDouble()
         }
      } catch (e: Exception) {
         LogUtils.error("SearchApi", e.message)
      }
      // A real elevation of zero and a failed lookup both return 0.0, so callers cannot tell them
      // apart.
      return 0.0
   }
}
