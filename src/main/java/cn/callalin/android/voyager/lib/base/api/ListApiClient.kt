/*
 * Fetches a typed list after adding the shared request parameters to the URL. The two-argument
 * getList parses the response into instances of clazz.
 */
package cn.callalin.android.voyager.lib.base.api

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.api.params.CommonParamsProvider

class ListApiClient : ApiConfig() {

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun <T> getList(url: String, map: MutableMap<String, String>?, clazz: Class<T>): List<T> {
        // The URL built by appendCommonParams replaces the bare url, and any of the three declared
        // exceptions propagates to the caller.
        return getList(CommonParamsProvider.appendCommonParams(url, map), clazz)
    }
}
