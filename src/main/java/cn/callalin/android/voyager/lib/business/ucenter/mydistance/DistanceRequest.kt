/*
 * Fetches the user's distance summary with a GET through ApiConfig and decodes the response data
 * into a DistanceModel; API, HTTP and internal failures reach the caller.
 */
package cn.callalin.android.voyager.lib.business.ucenter.mydistance

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.base.api.ApiConfig

class DistanceRequest : ApiConfig() {

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun fetchDistanceModel(): DistanceModel {
        return get("/api/open/user/milestone.htm")
            .getData(DistanceModel::class.java)
    }

}
