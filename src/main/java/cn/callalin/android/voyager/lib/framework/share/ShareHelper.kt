/*
 * Turns an app content object into a share request and opens a share dialog over the current
 * activity. Most methods follow the same steps: return on null input, show a toast and stop when
 * offline, then build a ShareData2 keyed by a template string. That ShareData2 is filled with
 * string extra parameters and, for some types, a WXProgramData carrying a page path with a type
 * code and id. A cover image is attached, then a ShareDialog is shown. shareBearingToChannel skips
 * the dialog and hands a ShareManager.Params, with its extras serialized as JSON, straight to one
 * channel. The object keeps no state, so the methods can be called in any order.
 */
package cn.callalin.android.voyager.lib.framework.share

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.webkit.URLUtil

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.share.callalin_share_sdk.data.WXProgramData
import cn.callalin.android.share.callalin_share_sdk.model.ShareChannel2
import cn.callalin.android.share.callalin_share_sdk.resource.Resource
import cn.callalin.android.share.callalin_share_sdk.resource.ResourceFactory
import cn.callalin.android.share.callalin_share_sdk.resource.ResourceType
import cn.callalin.android.share.refactor.ShareChannel
import cn.callalin.android.share.refactor.ShareManager
import cn.callalin.android.share.refactor.listener.DefaultShareListener
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.util.ToastUtils
import cn.callalin.android.voyager.lib.util.UriUtils
import cn.callalin.android.voyager.lib.business.article.model.ArticleDetailModel
import cn.callalin.android.voyager.lib.business.challenge.ChallengeModel
import cn.callalin.android.voyager.lib.business.column.video.model.ColumnVideo
import cn.callalin.android.voyager.lib.business.moment.model.Moment
import cn.callalin.android.voyager.lib.business.moment.publish.PublishMomentFragment
import cn.callalin.android.voyager.lib.business.place.detail.PlaceDetailModel
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress
import cn.callalin.android.voyager.lib.business.topic.list.item.TopicItem
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.share.dialog.ShareActionListener
import cn.callalin.android.voyager.lib.framework.share.dialog.ShareData2
import cn.callalin.android.voyager.lib.framework.share.dialog.ShareDialog

import com.alibaba.fastjson.JSON

object ShareHelper {

    /**
     * Only routes with a positive rid can be shared. Unsaved routes (rid 0 or less) get a toast
     * asking the user to upload first, and no dialog opens.
     */
    @JvmStatic
    fun shareRoute(route: VygRoute?) {
        if (route == null) return
        // The connectivity check comes after the null check and before any payload is built, so an
        // offline tap costs only a toast.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToast("请先打开网络或数据")
            return
        }
        if (route.rid > 0) {
            val extraParams = HashMap<String, String>()
            extraParams["routeId"] = route.rid.toString()
            extraParams["title"] = route.title
            extraParams["description"] = "来火星路线，发现更多越野的好路线"
            val extraData = WXProgramData()
            extraData.setExtra("YOUR_MINI_PROGRAM_ID")
            // Unlike the other builders, this path starts with a leading slash. For example, rid
            // 42 gives "/pages/home/index?type=14&source=hxyyApp&id=42".
            extraData.setPath("/pages/home/index?type=14&source=hxyyApp&id=" + route.rid)
            val shareData = ShareData2("mars-outdoors-route")
                    .setExtraParams(extraParams)
            shareData.extraData = extraData
            // Adds two extra dialog actions. Only circleShare is handled in the listener below;
            // copy falls through to the empty else branch.
            val actions = ArrayList<ActionType>()
            actions.add(ActionType.circleShare)
            actions.add(ActionType.copy)
            shareData.actions = actions
            // The cover is attached only when URLUtil sees an http(s) URL. Otherwise
            // shareData.image is left unset.
            if (URLUtil.isNetworkUrl(route.cover)) {
                shareData.image = ResourceFactory.ofUrl(route.cover)
            }
            val actionListener = object : ShareActionListener {
                override fun onActionClick(actionType: ActionType?, shareData: ShareData2?) {
                    when (actionType) {
                        // Choosing circleShare opens the moment publisher with an empty image list
                        // and this route attached, instead of sharing to an outside channel.
                        ActionType.circleShare -> PublishMomentFragment.launchImagePublish(arrayListOf(), route, null, null, null)
                        else -> {}
                    }
                }
            }
            ShareDialog(shareData, CallalinConfig.getCurrentActivity(), actionListener).show()
        } else {
            ToastUtils.showToast("该线路尚未上传，请先上传")
        }
    }

    /**
     * The nickname used in the title comes from the point's own user when present. Otherwise it
     * comes from the logged-in account, and a login is required first.
     */
    @JvmStatic
    fun sharePoint(point: VygPoint?) {
        if (point == null) return
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToast("请先打开网络或数据")
            return
        }
        var nickName: String? = null
        val user = point.user
        if (user == null) {
            // When requireLogin returns true the share is abandoned, so the account lookup below
            // runs only after that call returns false.
            if (AccountHelper.requireLogin("打点分享")) {
                return
            }
            val account = AccountHelper.getCurrentUser()
            if (account != null) {
                nickName = account.nickname
            }
        } else {
            nickName = point.user.nickName
        }

        val shareData = ShareData2("mars-outdoors-point")
        val params = HashMap<String, String>()
        params["pointId"] = point.pid.toString()
        // nickName can still be null here if the point has no user and getCurrentUser returned
        // null, because string concatenation accepts a null operand.
        params["title"] = nickName + "有个新发现，快来看一下吧"
        params["description"] = "来火星路线，发现更多越野的好路线"
        // A point not tied to a route is sent with routeId 0, so the path always carries a routeId
        // value, e.g. "...pid=7&routeId=0".
        val routeId = (point.route?.rid) ?: 0L
        val wxProgramData = WXProgramData()
        wxProgramData.setExtra("YOUR_MINI_PROGRAM_ID")
        wxProgramData.setPath("pages/home/index?type=15&source=hxyyApp&pid=${point.pid}&routeId=$routeId")
        shareData.extraData = wxProgramData
        shareData.extraParams = params
        // The image is a Resource whose getValue decodes the bundled point-share drawable each
        // time it is called. The bitmap is therefore created only when the share code asks for it,
        // not when the dialog opens.
        shareData.image = object : Resource<Any> {
            override fun getType(): ResourceType {
                return ResourceType.BITMAP
            }

            override fun getValue(): Any {
                return createBitmap()
            }

            fun createBitmap(): Bitmap {
                val context = CallalinConfig.getContext()
                return BitmapFactory.decodeResource(context.resources, R.drawable.vyg__point_share_defalut)
            }
        }
        ShareDialog(shareData, CallalinConfig.getCurrentActivity()).show()
    }

    /**
     * Builds a place share from a search result's coordinates and text. No WXProgramData is set
     * for places.
     */
    @JvmStatic
    fun sharePlace(poiAddress: PoiAddress?) {
        if (poiAddress == null) return
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToast("请先打开网络或数据")
            return
        }
        val shareData = ShareData2("mars-outdoors-place")
        val extraParams = HashMap<String, String>()
        // The shareTitle falls back to the address when the name is null or empty. Example: name
        // "" and address "X Road" gives shareTitle "X Road", while "title" still gets the empty
        // name.
        extraParams["shareTitle"] = if (TextUtils.isEmpty(poiAddress.name)) poiAddress.address else poiAddress.name
        // Coordinates are turned into strings by concatenating with an empty string, so a value
        // such as 116.4 is sent as "116.4".
        extraParams["lon"] = "" + poiAddress.lng
        extraParams["lat"] = "" + poiAddress.lat
        extraParams["address"] = poiAddress.address
        extraParams["title"] = poiAddress.name
        shareData.extraParams = extraParams
        shareData.image = object : Resource<Any> {
            override fun getType(): ResourceType {
                return ResourceType.BITMAP
            }

            override fun getValue(): Any {
                return createBitmap()
            }

            fun createBitmap(): Bitmap {
                val context = CallalinConfig.getContext()
                // Places have no cover, so the app's launcher icon from applicationInfo is decoded
                // as the share image.
                return BitmapFactory.decodeResource(context.resources, context.applicationInfo.icon)
            }
        }
        ShareDialog(shareData, CallalinConfig.getCurrentActivity()).show()
    }

    /**
     * The cover is the first image for image moments and the video's list URL for video moments.
     * Other types, or a missing image, fall back to the app icon bitmap.
     */
    @JvmStatic
    fun shareMoment(moment: Moment?) {
        moment ?: return
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToast("请先打开网络或数据")
            return
        }
        // When the author is absent, userName is the empty string rather than null.
        val userName = if (moment.author != null) moment.author.nickName else ""
        var imageUrl = ""
        //选取分享封面
        if (moment.type == Moment.MomentType.IMAGE.value) {
            // Only index 0 is read, and a null first entry leaves imageUrl empty even if later
            // images exist.
            if (CollectionUtils.isNotEmpty(moment.images)) {
                val image = moment.images[0]
                if (image != null) {
                    imageUrl = image.listUrl
                }
            }
        } else if (Moment.MomentType.VIDEO.value == moment.type) {
            if (moment.video != null && moment.video.image != null) {
                // This needs both video and video.image to be non-null, even though the URL comes
                // from video.getListUrl().
                imageUrl = moment.video.getListUrl()
            }
        }
        //无描述，显示xx在越野路上的精彩瞬间
        var desc = moment.description
        if (StringUtils.isEmpty(desc)) {
            // The "我" fallback applies only when the author exists but their nickName is null. A
            // missing author gives userName "", so the name slot is left empty.
            desc = String.format("快来围观%s在越野路上的精彩瞬间", if (userName == null) "我" else userName)
        }
        //描述不能超过30个字符
        if (desc.length > 30) {
            desc = desc.substring(0, 30)
        }

        val extraParams = HashMap<String, String>()
        extraParams["momentId"] = "" + moment.momentId
        extraParams["title"] = desc
        extraParams["description"] = "火星路线，记录和分享你行程中的每一个精彩瞬间"
        val wxProgramData = WXProgramData()
        wxProgramData.setExtra("YOUR_MINI_PROGRAM_ID")
        wxProgramData.setPath("pages/home/index?type=3&source=hxyyApp&id=" + moment.momentId)
        val shareData = ShareData2("mars-outdoors-momentdetail")
        shareData.extraParams = extraParams
        shareData.extraData = wxProgramData

        // When no network URL was found (empty string or a local path), the app icon is decoded
        // instead. A moment share therefore always has an image.
        if (UriUtils.isNetworkUrl(imageUrl)) {
            shareData.image = ResourceFactory.ofUrl(imageUrl)
        } else {
            shareData.image = object : Resource<Any> {
                override fun getType(): ResourceType {
                    return ResourceType.BITMAP
                }

                override fun getValue(): Any {
                    return createBitmap()
                }

                fun createBitmap(): Bitmap {
                    val context = CallalinConfig.getContext()
                    return BitmapFactory.decodeResource(context.resources, context.applicationInfo.icon)
                }
            }
        }
        ShareDialog(shareData, CallalinConfig.getCurrentActivity()).show()
    }

    /**
     * The title wraps the topic title in # marks inside a fixed invitation sentence. The raw cover
     * is also passed as an extra, whether or not it is a URL.
     */
    @JvmStatic
    fun shareTopic(item: TopicItem?) {
        if (item == null) return
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToast("请先打开网络或数据")
            return
        }
        val shareData = ShareData2("mars-outdoors-topic-detail")
        val extras = HashMap<String, String>()
        extras["topicId"] = item.topicId.toString()
        extras["title"] = "我正在参加#" + item.title + "#，邀请你一起来参与"
        extras["description"] = "来火星路线，分享精彩越野瞬间"
        // This HashMap<String, String> entry is not null-checked, unlike the URLUtil check on the
        // same value below.
        extras["cover"] = item.cover

        val wxProgramData = WXProgramData()
        wxProgramData.setExtra("YOUR_MINI_PROGRAM_ID")
        wxProgramData.setPath("pages/home/index?type=18&source=hxyyApp&id=" + item.topicId)
        shareData.extraData = wxProgramData
        shareData.extraParams = extras
        if (URLUtil.isNetworkUrl(item.cover)) {
            shareData.image = ResourceFactory.ofUrl(item.cover)
        }
        ShareDialog(shareData, CallalinConfig.getCurrentActivity()).show()
    }

    /**
     * Sends missionId and a fixed-format title, with the icon as the image when it is a network
     * URL. No WXProgramData is attached.
     */
    @JvmStatic
    fun shareChallenge(model: ChallengeModel?) {
        if (model == null) return
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToast("请先打开网络或数据")
            return
        }
        val shareData = ShareData2("mars-outdoors-challenge-detail")
        val extras = HashMap<String, String>()
        extras["missionId"] = model.missionId.toString()
        extras["title"] = "我报名参加了[挑战]" + model.title + "，无挑战不越野，你也来试试吧"
        extras["description"] = "来火星路线，分享精彩越野瞬间"
        shareData.extraParams = extras
        if (URLUtil.isNetworkUrl(model.icon)) {
            shareData.image = ResourceFactory.ofUrl(model.icon)
        }
        ShareDialog(shareData, CallalinConfig.getCurrentActivity()).show()
    }

    /**
     * Builds the site share with type 32 in the page path. The title wraps the site title in #
     * marks.
     */
    @JvmStatic
    fun shareSite(model: PlaceDetailModel?) {
        if (model == null) return
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToast("请先打开网络或数据")
            return
        }
        val shareData = ShareData2("mars-outdoors-site-detail")
        val extras = HashMap<String, String>()
        extras["siteId"] = model.siteId.toString()
        extras["title"] = "越野场地#" + model.title + "#，邀请你一起来越野"
        val wxProgramData = WXProgramData()
        wxProgramData.setExtra("YOUR_MINI_PROGRAM_ID")
        wxProgramData.setPath("pages/home/index?type=32&source=hxyyApp&id=" + model.siteId)
        shareData.extraData = wxProgramData
        shareData.extraParams = extras
        var imageUrl: String? = model.cover
        // An empty or null cover falls back to the first gallery image's url. With no images
        // either, imageUrl stays null, URLUtil rejects it, and no image is set.
        if (imageUrl.isNullOrEmpty()) {
            imageUrl = model.images?.firstOrNull()?.url
        }
        if (URLUtil.isNetworkUrl(imageUrl)) {
            shareData.image = ResourceFactory.ofUrl(imageUrl)
        }
        ShareDialog(shareData, CallalinConfig.getCurrentActivity()).show()
    }

    /**
     * Shares a column video by id and title with a fixed description. No WXProgramData is set, and
     * the cover is used only when UriUtils accepts it as a network URL.
     */
    @JvmStatic
    fun shareColumnVideo(video: ColumnVideo?) {
        if (video == null) return
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToast("请先打开网络或数据")
            return
        }
        val shareData = ShareData2("mars-outdoors-video-subject-app")
        val extras = HashMap<String, String>()
        extras["videoId"] = video.videoId.toString()
        extras["title"] = video.title
        extras["description"] = "更多精彩栏目，等你来发现!"
        shareData.extraParams = extras

        if (UriUtils.isNetworkUrl(video.cover)) {
            shareData.image = ResourceFactory.ofUrl(video.cover)
        }
        ShareDialog(shareData, CallalinConfig.getCurrentActivity()).show()
    }

    /**
     * Same shape as the column-video share, keyed on articleId.
     */
    @JvmStatic
    fun shareArticle(model: ArticleDetailModel?) {
        if (model == null) return
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToast("请先打开网络或数据")
            return
        }
        val shareData = ShareData2("mars-outdoors-article-detail")
        val extras = HashMap<String, String>()
        extras["articleId"] = model.articleId.toString()
        // A null article title is sent as an empty string, so the map never holds null for
        // "title".
        extras["title"] = model.title ?: ""
        extras["description"] = "来火星路线，分享精彩越野瞬间。"
        shareData.extraParams = extras
        if (UriUtils.isNetworkUrl(model.cover)) {
            shareData.image = ResourceFactory.ofUrl(model.cover)
        }
        ShareDialog(shareData, CallalinConfig.getCurrentActivity()).show()
    }

    /**
     * No extras or image are set, so the dialog gets only the template key.
     */
    @JvmStatic
    fun shareVideoTemplate() {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToast("请先打开网络或数据")
            return
        }
        val shareData = ShareData2("mars-outdoors-video-template")
        ShareDialog(shareData, CallalinConfig.getCurrentActivity()).show()
    }

    /**
     * Sends a fixed invitation title and description through the dialog, and attaches a callback
     * that turns failures into toasts.
     */
    @JvmStatic
    fun shareBearing() {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToast("请先打开网络或数据")
            return
        }
        val shareData = ShareData2("zijiayou-wx-bearing")
        val extras = HashMap<String, String>()
        extras["title"] = "火星路线邀请函"
        extras["description"] = "我在火星路线，邀你和我一起去自驾越野，快来吧。"
        shareData.extraParams = extras
        // onError always shows the network-error text. onShareError checks connectivity again at
        // failure time to pick between the network-error and generic-error text.
        shareData.callback = object : ShareUtils.ShareCallbackAdapter() {
            override fun onError(params: ShareManager.Params?, error: Throwable?) {
                ToastUtils.showToast(CallalinConfig.getContext().getString(R.string.vyg__share_network_error))
            }

            override fun onShareError(channel: ShareChannel2?, authId: Int, error: Throwable?) {
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastUtils.showToast(CallalinConfig.getContext().getString(R.string.vyg__share_network_error))
                } else {
                    ToastUtils.showToast(CallalinConfig.getContext().getString(R.string.vyg__share_error))
                }
            }
        }
        ShareDialog(shareData, CallalinConfig.getCurrentActivity()).show()
    }

    /**
     * No connectivity check is made before sharing. Offline failures reach onShareError, which
     * re-checks the network and shows the matching toast.
     */
    @JvmStatic
    fun shareBearingToChannel(shareChannel: ShareChannel) {
        val extras = HashMap<String, String>()
        extras["title"] = "火星路线邀请函"
        extras["description"] = "我在火星路线，邀你和我一起去自驾越野，快来吧。"
        val params = ShareManager.Params("zijiayou-wx-bearing")
        // Params carries extras as one JSON string instead of a map. For example, the two entries
        // here serialize to a JSON object with "title" and "description" keys.
        params.setExtraJson(JSON.toJSONString(extras))
        params.setChannel(shareChannel)
        // The DefaultShareListener here repeats the error handling of the ShareDialog callback in
        // shareBearing, so both entry points show the same toasts.
        ShareManager.getInstance().share(params, object : DefaultShareListener() {
            override fun onError(params: ShareManager.Params?, error: Throwable?) {
                ToastUtils.showToast(CallalinConfig.getContext().getString(R.string.vyg__share_network_error))
            }

            override fun onShareError(channel: ShareChannel2?, authId: Int, error: Throwable?) {
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastUtils.showToast(CallalinConfig.getContext().getString(R.string.vyg__share_network_error))
                } else {
                    ToastUtils.showToast(CallalinConfig.getContext().getString(R.string.vyg__share_error))
                }
            }
        })
    }

    /**
     * The caller-supplied uid is sent as the only extra, with no null or empty check. No image or
     * WXProgramData is attached.
     */
    @JvmStatic
    fun shareRanking(uid: String) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToast("请先打开网络或数据")
            return
        }
        val shareData = ShareData2("mars-outdoors-milestone-ranking")
        val extras = HashMap<String, String>()
        extras["uid"] = uid
        shareData.extraParams = extras
        ShareDialog(shareData, CallalinConfig.getCurrentActivity()).show()
    }
}
