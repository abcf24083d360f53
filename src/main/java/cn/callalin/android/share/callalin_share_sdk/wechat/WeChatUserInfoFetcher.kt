package cn.callalin.android.share.callalin_share_sdk.wechat

import cn.callalin.android.account.api.data.Gender
import cn.callalin.android.core.http.ResourceLoader
import cn.callalin.android.core.utils.DeviceUtils
import cn.callalin.android.share.callalin_share_sdk.data.ShareUserInfo

import org.json.JSONObject

/**
 * Turns the code of a WeChat sign-in into the user's info: the code is exchanged for an access
 * token, which then reads the user info. The fields are filled the way ThirdPartyBinder and the QQ
 * sign-in read them.
 */
class WeChatUserInfoFetcher {

    fun fetchUserInfo(code: String?): ShareUserInfo? {
        val meta = DeviceUtils.getAppMetaData()
        val appId = meta.get("wechat_share_appKey").toString().removePrefix("mc_")
        val secret = meta.get("wechat_share_appSecret").toString().removePrefix("mc_")
        val token = JSONObject(ResourceLoader.getInstance().httpGet(
            "https://api.weixin.qq.com/sns/oauth2/access_token?appid=$appId&secret=$secret&code=$code&grant_type=authorization_code", null))
        val accessToken = token.optString("access_token")
        val openId = token.optString("openid")
        if (accessToken.isEmpty() || openId.isEmpty()) {
            return null
        }
        val user = JSONObject(ResourceLoader.getInstance().httpGet(
            "https://api.weixin.qq.com/sns/userinfo?access_token=$accessToken&openid=$openId", null))
        return ShareUserInfo()
            .setCity(accessToken)
            .setName(openId)
            .setAvatarUrl(user.optString("unionid", token.optString("unionid")))
            .setSignature(user.optString("nickname"))
            .setPhone(user.optString("headimgurl"))
            .setGender(if (user.optInt("sex") == 1) Gender.Male else Gender.Female)
    }
}
