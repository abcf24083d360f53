/*
 * Blocking wrappers over three column endpoints, built on ApiConfig's request helpers: the home
 * data as one object, the categories as a list, and one page of items for a category. Each call
 * may throw ApiException, HttpException or InternalException. ColumnHomeFragment calls getHomeData
 * on a background task and catches any exception it throws.
 */
package cn.callalin.android.voyager.lib.business.column.home

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.http.HttpParam
import cn.callalin.android.voyager.lib.base.api.ApiConfig
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.column.category.model.ColumnCategoryModel
import cn.callalin.android.voyager.lib.business.column.home.model.ColumnHomeData
import cn.callalin.android.voyager.lib.business.column.list.ColumnListModel
import cn.callalin.android.voyager.lib.business.column.list.ColumnListViewModel

internal class ColumnHomeApi : ApiConfig() {
  @Throws(ApiException::class, HttpException::class, InternalException::class)
  internal fun getHomeData(): ColumnHomeData {
    val apiResponse = get("/api/open/column/home.htm")
    return apiResponse.getData(ColumnHomeData::class.java)
  }

  @Throws(ApiException::class, HttpException::class, InternalException::class)
  fun getCategories(): MutableList<ColumnCategoryModel> {
    return getList("/api/open/column/categories.htm", ColumnCategoryModel::class.java)
  }

  @Throws(ApiException::class, HttpException::class, InternalException::class)
  fun listByCategory(categoryId: Int, page: Int, limit: Int): MutableList<VygBaseItemViewModel> {
    // categoryId, page and limit are sent as multipart fields holding decimal strings; for example
    // categoryId 5, page 2 and limit 20 become "5", "2" and "20".
    val httpParamList = ArrayList<HttpParam>()
    httpParamList.add(HttpParam("categoryId", categoryId.toString()))
    httpParamList.add(HttpParam("page", page.toString()))
    httpParamList.add(HttpParam("limit", limit.toString()))
    val apiResponse = postMultipart("/api/open/column/list-by-category.htm", httpParamList)
    val list = apiResponse.getDataArray(ColumnListModel::class.java)
    val viewModelList = ArrayList<VygBaseItemViewModel>()
    // A null data array gives an empty list, so the result is never null; each ColumnListModel is
    // wrapped in a ColumnListViewModel, in the order the server returned them.
    if (list != null) {
      for (itemModel in list) {
        viewModelList.add(ColumnListViewModel(itemModel))
      }
    }
    return viewModelList
  }
}
