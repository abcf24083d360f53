/*
 * Two top-level helpers call the WeChat public HTTP API. The first exchanges an app id and secret
 * for an access token, and the second uses that token to post a subscribe message. Neither helper
 * throws: failures are logged and reported as null or false.
 */
package cn.callalin.android.share.callalin_share_sdk.wechat

import cn.callalin.android.core.api.request.support.RequestBodies
import cn.callalin.android.core.http.ResourceLoader
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.share.callalin_share_sdk.data.WXSubscribeMessage

import org.json.JSONObject

fun fetchAccessToken(appId: String, secret: String): String? {
    return try {
        val url =
            "https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=$appId&secret=$secret"
        val ret = ResourceLoader.getInstance().httpGet(url, null)
        val tokenJson = JSONObject(ret)
        // Yields an empty string, not null, when the response has no access_token; null comes only
        // from a thrown exception such as unparsable JSON.
        tokenJson.optString("access_token")
    } catch (e: Exception) {
        LogUtils.debug("exception", e)
        null
    }
}

fun sendSubscribeMessage(
    accessToken: String,
    openId: String,
    templateId: String,
    listenerId: Int,
    wxSubscribeMessage: WXSubscribeMessage
): Boolean {
    return try {
        val url =
            "https://api.weixin.qq.com/cgi-bin/message/template/subscribe?access_token=$accessToken"
        val ret = ResourceLoader.getInstance().httpPost(url, RequestBodies.fromJson(JSONObject().run {
            put("touser", openId)
            put("template_id", templateId)
            put("url", wxSubscribeMessage.url)
            // scene carries the listener id as a decimal string, and the content text travels
            // nested as data.content.value.
            put("scene", listenerId.toString())
            put("title", wxSubscribeMessage.title)
            put("data", JSONObject().run {
                put("content", JSONObject().run {
                    put("value", wxSubscribeMessage.content)
                })
            })
        }), null)
        val resultJson = JSONObject(ret)
        // Success is judged only by errmsg equalling ok, so any other text or a missing field
        // gives false.
        resultJson.optString("errmsg") == "ok"
    } catch (e: java.lang.Exception) {
        LogUtils.debug("exception", e)
        false
    }
}
