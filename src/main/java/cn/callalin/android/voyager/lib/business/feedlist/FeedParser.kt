/*
 * Turns the cards of a feed page into view models for the list. toViewModels walks the FeedItem
 * list and hands each card to toViewModel, which picks a builder by comparing the card's style
 * with FeedType.Style values. Most builders read the card's content string as JSON, either as a
 * whole object (a Moment, a FeedColumnVideo or an ArticleContentRoute) or as the array under its
 * itemList key. They return null when that content is empty or yields no usable list, and the card
 * is then left out. The moment builders choose a layout Type from the moment's images or video
 * cover, and only createRoute writes back to its input card.
 */
package cn.callalin.android.voyager.lib.business.feedlist

import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel.Type
import cn.callalin.android.voyager.lib.business.article.model.ArticleContentRoute
import cn.callalin.android.voyager.lib.business.circle.multiImg.MultiImgType
import cn.callalin.android.voyager.lib.business.circle.multiImg.MultiImgTypeResolver
import cn.callalin.android.voyager.lib.business.feedlist.item.presenter.FeedAbContentViewModel
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedBaseViewModel
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedCircleHeaderViewModel
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedColumnVideoViewModel
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedEntranceViewModel
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedMomentViewModel
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedNormalViewModel
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedSectionListViewModel
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedTextViewModel
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedThemePlayViewModel
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedTopicViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedColumnVideo
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedSection
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedTopic
import cn.callalin.android.voyager.lib.business.moment.model.Moment
import cn.callalin.android.voyager.lib.business.moment.model.Moment.MomentType
import cn.callalin.android.voyager.lib.framework.route.DeepLinkRouter
import cn.callalin.android.voyager.lib.util.DateUtils

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject

object FeedParser {

    /**
     * A null list gives null. Any other list gives a new list, possibly empty, holding the view
     * models in input order and leaving out every card that toViewModel rejects. needCreditInfo
     * has a Kotlin default and there is no JvmOverloads, so Java callers must pass both arguments.
     */
    @JvmStatic
    fun toViewModels(
            itemList: List<FeedItem>?,
            needCreditInfo: Boolean = true
    ): List<FeedBaseViewModel>? {
        // This stays null unless itemList is non-null, so a null input gives null while an input
        // whose cards all drop out gives an empty list.
        var feedViewModels: MutableList<FeedBaseViewModel>? = null
        itemList?.apply {
            feedViewModels = mutableListOf()
            forEach { item ->
                val viewModel: FeedBaseViewModel? = toViewModel(item, needCreditInfo)
                viewModel?.apply {
                    feedViewModels?.add(viewModel)
                }
            }
        }
        return feedViewModels
    }

    /**
     * Styles are tested top to bottom and the first match wins. A style that matches none of them
     * gives null, so the card is dropped.
     */
    @JvmStatic
    private fun toViewModel(item: FeedItem, needCreditInfo: Boolean): FeedBaseViewModel? = when {
        item.style == FeedType.Style.BANNER.value -> createCircleHeader(item)
        item.style == FeedType.Style.ENTRANCE.value -> createEntrance(item)
        item.style == FeedType.Style.THEME_CARD.value -> createThemePlay(item)
        item.style == FeedType.Style.TEXT_SEPARATOR.value -> createTextSeparator(item)
        item.style == FeedType.Style.TOPIC_TAGS.value -> createTopicTags(item)
        // Video moments ignore needCreditInfo; only MOMENT_IMAGE cards pass it on.
        item.style == FeedType.Style.MOMENT_VIDEO.value -> createMomentVideoItem(item)
        item.style == FeedType.Style.MOMENT_IMAGE.value -> createMomentItem(item, needCreditInfo)
        item.style == FeedType.Style.COLUMN_VIDEO.value -> createColumnVideo(item)
        // NORMAL and MULTI_COVER cards are wrapped directly without reading their content.
        item.style == FeedType.Style.NORMAL.value -> FeedNormalViewModel(item)
        item.style == FeedType.Style.SQUARE_LIST.value -> createSectionList(Type.FEED_SQUARE_LIST, item)
        item.style == FeedType.Style.MULTI_COVER.value -> FeedBaseViewModel(Type.FEED_MULTI_COVER, item)
        item.style == FeedType.Style.ROUTE.value -> createRoute(item)
        else -> null
    }

    @JvmStatic
    private fun createCircleHeader(item: FeedItem): FeedCircleHeaderViewModel? {
        val imageList: List<FeedItem>? = parseItemList(item, FeedItem::class.java)
        // The !! relies on isNotEmpty having just accepted the list. Otherwise the builder returns
        // null and toViewModels drops the card, the same as in createEntrance, createThemePlay,
        // createTopicTags and createSectionList.
        return if (CollectionUtils.isNotEmpty(imageList)) FeedCircleHeaderViewModel(item, imageList!!) else null
    }

    private fun createEntrance(item: FeedItem): FeedEntranceViewModel? {
        val entranceList: List<FeedSection>? = parseItemList(item, FeedSection::class.java)
        return if (CollectionUtils.isNotEmpty(entranceList)) FeedEntranceViewModel(item, entranceList!!) else null
    }

    @JvmStatic
    private fun createThemePlay(item: FeedItem): FeedThemePlayViewModel? {
        val imageList: List<FeedItem>? = parseItemList(item, FeedItem::class.java)
        return if (CollectionUtils.isNotEmpty(imageList)) FeedThemePlayViewModel(item, imageList!!) else null
    }

    @JvmStatic
    private fun createTopicTags(item: FeedItem): FeedTopicViewModel? {
        val topicList: List<FeedTopic>? = parseItemList(item, FeedTopic::class.java)
        return if (CollectionUtils.isNotEmpty(topicList)) FeedTopicViewModel(item, topicList!!) else null
    }

    @JvmStatic
    private fun createTextSeparator(item: FeedItem): FeedTextViewModel = FeedTextViewModel(item)

    @JvmStatic
    private fun createMomentItem(item: FeedItem, needCreditInfo: Boolean): FeedMomentViewModel? {
        // Empty or unreadable content yields no moment. The item is then skipped by toViewModels.
        val moment: Moment = parseMoment(item) ?: return null
        // With needCreditInfo true, the layout follows the arrangement of the moment's images.
        // With it false, only the moment type decides: IMAGE gives MOMENT_IMAGE and any other type
        // gives MOMENT_NORMAL.
        return if (needCreditInfo) {
            createMomentImage(moment, item)
        } else {
            if (moment.type == MomentType.IMAGE.value) {
                FeedMomentViewModel(Type.MOMENT_IMAGE, item, moment)
            } else {
                FeedMomentViewModel(Type.MOMENT_NORMAL, item, moment)
            }
        }
    }

    /** 圈子帖子 */
    @JvmStatic
    fun createMomentImage(moment: Moment, feedItem: FeedItem): FeedMomentViewModel {
        // A new resolver is made on each call. Any MultiImgType not listed below falls back to the
        // MOMENT_NORMAL layout.
        val imageType: MultiImgType = MultiImgTypeResolver().resolveType(moment.images)
        return FeedMomentViewModel(when (imageType) {
            MultiImgType.SingleLandscape -> Type.MOMENT_IMAGE_1_LAND
            MultiImgType.SinglePortrait -> Type.MOMENT_IMAGE_1_PORT
            MultiImgType.ThreeLandscape -> Type.MOMENT_IMAGE_3_LAND
            MultiImgType.ThreePortrait -> Type.MOMENT_IMAGE_3_PORT
            MultiImgType.SixLandscape -> Type.MOMENT_IMAGE_6_LAND
            MultiImgType.LandscapePortrait -> Type.MOMENT_IMAGE_1_LAND_1_PORT
            MultiImgType.Landscape4Portrait -> Type.MOMENT_IMAGE_4_LAND_1_PORT
            else -> Type.MOMENT_NORMAL
        }, feedItem, moment)
    }

    @JvmStatic
    private fun createMomentVideoItem(item: FeedItem): FeedMomentViewModel? {
        val moment: Moment = parseMoment(item) ?: return null
        return createMomentVideo(moment, item)
    }

    /** 圈子短视频 */
    @JvmStatic
    fun createMomentVideo(moment: Moment, feedItem: FeedItem): FeedMomentViewModel {
        // A video with no cover image is laid out in portrait like a vertical one. Only a cover
        // that is present and not vertical gives the landscape layout.
        val vImage = moment.video.image
        return when {
            vImage == null -> {
                FeedMomentViewModel(Type.MOMENT_VIDEO_PORT, feedItem, moment)
            }
            vImage.isVertical -> {
                FeedMomentViewModel(Type.MOMENT_VIDEO_PORT, feedItem, moment)
            }
            else -> {
                FeedMomentViewModel(Type.MOMENT_VIDEO_LAND, feedItem, moment)
            }
        }
    }

    /**
     * 专栏视频
     */
    @JvmStatic
    fun createColumnVideo(feedItem: FeedItem): FeedColumnVideoViewModel? {
        // Null or empty content gives null. A parse failure on non-empty content is not caught
        // here and leaves toViewModels as an exception, whereas parseMoment and parseItemList log
        // the failure and return null.
        if (!StringUtils.isNotEmpty(feedItem.content)) return null
        val video = JSON.parseObject(feedItem.content, FeedColumnVideo::class.java)
        return FeedColumnVideoViewModel(feedItem, video)
    }

    @JvmStatic
    private fun createSectionList(type: Type, item: FeedItem): FeedSectionListViewModel? {
        val entranceList: List<FeedSection>? = parseItemList(item, FeedSection::class.java)
        return if (CollectionUtils.isNotEmpty(entranceList)) FeedSectionListViewModel(type, item, entranceList!!) else null
    }

    /** 路线 */
    private fun createRoute(item: FeedItem): FeedAbContentViewModel? {
        // As in createColumnVideo, empty content gives null and a parse exception is not caught.
        if (!StringUtils.isNotEmpty(item.content)) return null
        val route = JSON.parseObject(item.content, ArticleContentRoute::class.java)
        val sonItem = FeedSection().apply {
            title = route.title
            cover = route.cover
            // Distance is divided by 1000.0 and printed with two decimals, so a distance of 12340
            // shows as 12.34km. Duration goes through DateUtils.formatDurationHms, and the maximum
            // altitude is passed as an Int via toInt.
            description = String.format("里程%.2fkm | 时长%s | 海拔%sm", route.distance / 1000.0, DateUtils.formatDurationHms(route.duration), route.maxAlt.toInt())
            // The section's navigation protocol is the route detail link that DeepLinkRouter
            // builds from the route's rid.
            navProtocol = DeepLinkRouter.buildRouteDetailUrl(route.rid)
        }
        // A card whose time is zero or negative takes the route's createTime. This writes to the
        // caller's FeedItem, so the change remains after parsing.
        if (item.time <= 0) {
            item.time = route.createTime
        }
        return FeedAbContentViewModel(item, sonItem)
    }

    /** The moment in a card's content; empty or unreadable content gives null and is logged. */
    @JvmStatic
    private fun parseMoment(item: FeedItem): Moment? {
        if (!StringUtils.isNotEmpty(item.content)) return null
        return try {
            JSON.parseObject(item.content, Moment::class.java)
        } catch (e: Exception) {
            LogUtils.error("FeedParser", e.message)
            null
        }
    }

    /** 解析 content 中的 itemList，解析失败时返回 null */
    @JvmStatic
    private fun <T> parseItemList(item: FeedItem, clazz: Class<T>): List<T>? {
        if (!StringUtils.isNotEmpty(item.content)) return null
        var itemList: List<T>? = null
        try {
            val extraInfo: JSONObject = JSON.parseObject(item.content)
            // A missing itemList key yields null, and the cast to the non-null JSONArray then
            // throws. That case, a value that is not an array, and content that is not a JSON
            // object all end in the catch below.
            val jsonArray: JSONArray = extraInfo["itemList"] as JSONArray
            // toJavaList converts each array element to clazz, for example FeedSection for
            // entrance and square-list cards or FeedTopic for topic tags.
            itemList = jsonArray.toJavaList(clazz)
        } catch (e: Exception) {
            LogUtils.error("FeedParser", e.message)
        }
        // Null means the list could not be read. An itemList that is present but empty returns an
        // empty list, and callers reject that in the same way through isNotEmpty.
        return itemList
    }

}

/** The feed cards of a page as view models, as FeedParser.toViewModels gives them. */
fun List<FeedItem>?.toViewModels(needCreditInfo: Boolean = true): MutableList<FeedBaseViewModel>? =
        FeedParser.toViewModels(this, needCreditInfo)?.toMutableList()
