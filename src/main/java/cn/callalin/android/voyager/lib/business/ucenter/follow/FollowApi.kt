/*
 * Wraps the follow-related endpoints under one path prefix as static calls: GET requests for the
 * discovery feed and for paged following and follower lists, and multipart POSTs to follow or
 * unfollow a user. Each method builds a path (and, for the POSTs, a parameter list), sends it
 * through the get or postMultipart methods inherited from ApiConfig, and turns the response into a
 * list, a single model or a success flag. The object keeps no state between calls, and paging
 * depends only on the page number in the PageModel the caller passes. The calls return
 * synchronously, and failures surface as the declared InternalException, ApiException or
 * HttpException rather than as return values.
 */
package cn.callalin.android.voyager.lib.business.ucenter.follow

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.http.HttpParam
import cn.callalin.android.voyager.lib.base.api.ApiConfig
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo

object FollowApi : ApiConfig() {

    /**
     * Every endpoint in this object is built from this prefix plus its own .htm path.
     */
    private const val pathPrefix = "/api/open/user"

    /**
     * 获取发现列表
     */
    @JvmStatic
    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun getDiscoveryFeeds(): List<FeedItem> {
        val apiResponse = get("$pathPrefix/discovery.htm")
        // The data is parsed as an array of FeedItem, which RecommendPageFragment then converts
        // with FeedParser.
        return apiResponse.getDataArray(FeedItem::class.java)
    }

    /**
     * 关注用户
     */
    @JvmStatic
    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun follow(user: VygUserInfo): Boolean {
        // The target user is identified by both uid and wxToken, the same pair the visit endpoints
        // send as query parameters.
        val params = ArrayList<HttpParam>()
        params.add(HttpParam("uid", user.uid))
        params.add(HttpParam("wxToken", user.wxToken))
        val apiResponse = postMultipart("$pathPrefix/follow.htm", params)
        // Only the response's success flag is returned; nothing else in the response is read.
        return apiResponse.isSuccess
    }

    /**
     * 取关用户
     */
    @JvmStatic
    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun unfollow(user: VygUserInfo): Boolean {
        val params = ArrayList<HttpParam>()
        params.add(HttpParam("uid", user.uid))
        params.add(HttpParam("wxToken", user.wxToken))
        // Same parameters as follow; only the path differs.
        val apiResponse = postMultipart("$pathPrefix/unfollow.htm", params)
        return apiResponse.isSuccess
    }

    /**
     * 获取用户关注列表
     */
    @JvmStatic
    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun getHostFollowings(pageModel: PageModel): HostFollowModel {
        // Unlike the other list calls, this one parses a single HostFollowModel, whose itemList
        // and recommendUsers FollowListFragment reads separately.
        val apiResponse = get("$pathPrefix/followings.htm?page=" + pageModel.page)
        return apiResponse.getData(HostFollowModel::class.java)
    }

    /**
     * 获取用户粉丝列表
     */
    @JvmStatic
    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun getHostFollowers(pageModel: PageModel): List<VygUserInfo> {
        // Host followers come back as a plain user array, with no recommendation block.
        val apiResponse = get("$pathPrefix/followers.htm?page=" + pageModel.page)
        return apiResponse.getDataArray(VygUserInfo::class.java)
    }

    /**
     * 获取用户关注列表
     */
    @JvmStatic
    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun getVisitFollowings(pageModel: PageModel, userId: String, wxToken: String): List<VygUserInfo> {
        // Page, uid and wxToken are concatenated into the query string as given, e.g. page 2 and
        // uid 42 give visit-followings.htm?page=2&uid=42&wxToken= followed by the token.
        val apiResponse = get("$pathPrefix/visit-followings.htm?page=" + pageModel.page
                + "&uid=" + userId
                + "&wxToken=" + wxToken)
        return apiResponse.getDataArray(VygUserInfo::class.java)
    }

    /**
     * 获取用户粉丝列表
     */
    @JvmStatic
    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun getVisitFollowers(pageModel: PageModel, userId: String, wxToken: String): List<VygUserInfo> {
        // Same query shape as getVisitFollowings, sent to visit-followers.
        val apiResponse = get("$pathPrefix/visit-followers.htm?page=" + pageModel.page
                + "&uid=" + userId
                + "&wxToken=" + wxToken)
        return apiResponse.getDataArray(VygUserInfo::class.java)
    }
}
