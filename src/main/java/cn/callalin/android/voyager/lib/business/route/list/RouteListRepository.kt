/*
 * Builds one page of route list items from the remote API, attaching each route's locally stored
 * record when one exists. On the first page a banner item goes on top, and a no-data placeholder
 * follows if there are no routes. Later pages hold route items only. loadCachedRoutes builds items
 * from locally stored routes alone.
 */
package cn.callalin.android.voyager.lib.business.route.list

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.route.list.item.viewmodel.FashionRouteViewModel
import cn.callalin.android.voyager.lib.business.route.list.item.viewmodel.RouteListItemViewModel
import cn.callalin.android.voyager.lib.business.route.list.remote.RouteListApi
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao

class RouteListRepository {

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    fun loadRouteList(pageModel: PageModel, cityCode: String): List<VygBaseItemViewModel>? {
        val api = RouteListApi()
        // Stays null when the API returns null, so the caller gets null rather than an empty list.
        var list: MutableList<VygBaseItemViewModel>? = null
        val routeList = api.getRecommendRoutes(pageModel, cityCode)
        if (routeList != null) {
            list = ArrayList()
            // The banner shows at most four items
            routeList.fashionBanner?.let {
                if ((it.itemList?.size ?: 0) > 4) {
                    routeList.fashionBanner!!.itemList = routeList.fashionBanner!!.itemList!!.subList(0, 4)
                }
            }


            // Added on the first page even when fashionBanner is null.
            if (pageModel.isFirstPage) {
                list.add(FashionRouteViewModel(routeList.fashionBanner))
            }

            routeList.itemList?.forEach {
                // A local record found by rid takes the server's cover and cities and is attached
                // to the item; without one the item holds server data only.
                val routeInfo = RouteDao.getInstance().getRouteByRid(it.rid)
                val listItem = RouteListItemViewModel(it)
                if (routeInfo != null) {
                    routeInfo.cover = it.cover
                    routeInfo.startCity = it.startCity
                    routeInfo.endCity = it.endCity
                    listItem.routeInfo = routeInfo
                }
                list.add(listItem)
            }
            // Size 1 here means only the banner was added: an empty itemList on page one yields
            // [banner, no-data].
            if (pageModel.isFirstPage && list.size == 1) {
                list.add(VygBaseItemViewModel(VygBaseItemViewModel.Type.ROUTE_LIST_NO_DATA))
            }
        }

        return list
    }

    fun loadCachedRoutes() :List<VygBaseItemViewModel>?{
        val cachedList = RouteDao.getInstance().getDownloadedRoutes(false)
        val list = mutableListOf<VygBaseItemViewModel>()
        // A null result from the DAO gives an empty list, never null.
        cachedList?.forEach {
            list.add(RouteListItemViewModel(it))
        }
        return list
    }
}
