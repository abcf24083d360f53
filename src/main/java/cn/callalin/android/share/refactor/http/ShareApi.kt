/*
 * Fetches the share configuration for a placement and channel from the share host and converts the
 * payload to ShareData, with null standing for every kind of failure.
 */
package cn.callalin.android.share.refactor.http

import android.net.Uri

import cn.callalin.android.core.api.BaseApiClient
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.share.refactor.http.response.data.ShareData

class ShareApi : BaseApiClient() {

    private val sharePath = "/api/open/new-share/get-share.htm"

    override fun getApiHost(): String {
        return "http://share.example"
    }

    override fun getAppKey(): String {
        return "YOUR_APP_KEY"
    }

    fun getShareData(placeKey: String, channel: String, shareData: String): ShareData? {
        // appendQueryParameter encodes each value, so the query string stays well formed whatever
        // text shareData holds.
        val builder = Uri.parse(sharePath).buildUpon()
            .appendQueryParameter("placeKey", placeKey)
            .appendQueryParameter("channel", channel)
            .appendQueryParameter("shareData", shareData)
        try {
            val response = get(builder.toString())
            // A null or unsuccessful response falls through to the final return null, the same
            // outcome as a caught exception.
            if (response != null && response.isSuccess()) {
                return response.getData(ShareData::class.java)
            }
        } catch (e: Exception) {
            LogUtils.debug("getShareData", e)
        }
        return null
    }

}
