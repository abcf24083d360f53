/*
 * Fetches share-card data from two GET endpoints and maps each response's data onto
 * ShareInfoModel. Any failure reaches the caller as one of the three declared exceptions.
 */
package cn.callalin.android.voyager.lib.business.ucenter.shareinfo

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.base.api.ApiConfig

class ShareInfoApi : ApiConfig() {

    /**
     * Sends no query parameters.
     */
    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun getShareInfo(): ShareInfoModel {
        return get("/api/open/milestone/share-info.htm").getData(ShareInfoModel::class.java)
    }

    /**
     * Works like getShareInfo, but for the user given by uid, which is added to the path as the
     * uid query parameter exactly as passed.
     */
    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun getVisitShareInfo(uid: String): ShareInfoModel {
        return get("/api/open/milestone/visit-share-info.htm?uid=$uid").getData(ShareInfoModel::class.java)
    }

}
