/*
 * Builds the query path for three place endpoints, sends it with the inherited get call, and reads
 * the reply's data array as a list of models. Parameter values go into the path exactly as they
 * are passed. The exceptions these methods declare can only come from the inherited calls, because
 * assembling the path cannot raise them.
 */
package cn.callalin.android.voyager.lib.business.place.list

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.base.api.ApiConfig

class PlaceApi : ApiConfig() {

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    fun fetchStats(provinceCodeSet : Set<String>? = null): List<PlaceStatModel>? {
        val sb = StringBuilder("/api/open/site/stats.htm?")
        // A null or empty set asks for every level. Otherwise the codes are joined with commas:
        // {"a","b"} gives "level=province&provinceCodes=a,b".
        if (CollectionUtils.isEmpty(provinceCodeSet)) {
            sb.append("level=all")
        } else {
            sb.append("level=province")
            sb.append("&provinceCodes=")
            // The index only marks the first code, so that no leading comma is written.
            var index = 0
            provinceCodeSet!!.forEach {
                if (index == 0) {
                    sb.append(it)
                } else {
                    sb.append(",$it")
                }
                index++
            }
        }
        get(sb.toString()).run {
            return getDataArray(PlaceStatModel::class.java)
        }
    }

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    fun fetchNearby(lng: Double, lat: Double, radius: Int, provinceCode : String? = null): List<PlaceModel>? {
        val sb = StringBuilder("/api/open/site/list-by-central-point.htm?lng=$lng&lat=$lat&radius=$radius")
        // Without a province code, the nearby query is bounded only by the centre point and the
        // radius.
        if (provinceCode != null) {
            sb.append("&provinceCode=$provinceCode")
        }
        get(sb.toString()).run {
            return getDataArray(PlaceModel::class.java)
        }
    }

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    fun fetchPage(page: Int, provinceCode: String? = null, cityCode: String? = null, limit: Int = 20): List<PlaceModel>? {
        val sb = StringBuilder("/api/open/site/list.htm?page=$page&limit=$limit")
        if (provinceCode != null) {
            sb.append("&provinceCode=$provinceCode")
        }
        // A city code equal to the province code is dropped. For example, provinceCode "p" with
        // cityCode "p" sends only provinceCode=p.
        if (cityCode != null && cityCode != provinceCode) {
            sb.append("&cityCode=$cityCode")
        }
        get(sb.toString()).run {
            return getDataArray(PlaceModel::class.java)
        }
    }
}
