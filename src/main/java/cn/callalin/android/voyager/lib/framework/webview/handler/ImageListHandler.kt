/*
 * Opens the image viewer over all images of the article held in the activity's
 * ArticleDetailViewModel, starting at the image whose URL the page sent. Each image becomes an
 * ImageDetailInfo, with tags that link to its route or site when those are present.
 */
package cn.callalin.android.voyager.lib.framework.webview.handler

import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.FragmentActivity
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.BaseActivity
import cn.callalin.android.voyager.lib.business.article.ArticleDetailViewModel
import cn.callalin.android.voyager.lib.business.media.detail.ImageDetailInfo
import cn.callalin.android.voyager.lib.business.media.detail.ImageTag
import cn.callalin.android.voyager.lib.business.media.detail.ImageViewerLauncher
import cn.callalin.android.voyager.lib.framework.route.DeepLinkRouter
import cn.callalin.android.voyager.lib.framework.webview.MessageEntity
import cn.callalin.android.voyager.lib.framework.webview.MessageInvoker
import cn.callalin.android.voyager.lib.framework.webview.VygWebView

class ImageListHandler : MessageInvoker.MessageHandler {

    override fun handle(entity: MessageEntity, content: Any?, activity: BaseActivity, webView: VygWebView) {
        if (content is String) {
            // The cast throws for an activity that is not a FragmentActivity, and MessageInvoker
            // catches it.
            val viewModel = ViewModelProviders.of(activity as FragmentActivity).get(ArticleDetailViewModel::class.java)

            // If no image URL matches the content, the viewer starts at index 0.
            var selectedIndex = 0
            val list = ArrayList<ImageDetailInfo>()
            val detail = viewModel.detail.value
            val imageList = detail?.imageList

            if (detail != null && imageList != null) {
                for ((index, item) in imageList.withIndex()) {
                    // The loop has no break, so the last match wins: for URLs [a, b, a] and
                    // content a, selectedIndex ends as 2.
                    if (item.url == content) {
                        selectedIndex = index
                    }
                    val imageInfo = ImageDetailInfo()
                    // The same URL serves as the source, list and detail image.
                    imageInfo.src = item.url
                    imageInfo.list = item.url
                    imageInfo.detail = item.url
                    imageInfo.desc = item.description

                    // An image gets at most two tags, the route tag first and then the site tag.
                    val tagList = ArrayList<ImageTag>()
                    val routeLink = item.routeLink
                    if (routeLink != null) {
                        val imageTag = ImageTag(R.drawable.vyg__icon_route_look,
                                routeLink.title,
                                DeepLinkRouter.buildRouteDetailUrl(routeLink.routeId))
                        tagList.add(imageTag)
                    }

                    val siteLink = item.siteLink
                    if (siteLink != null) {
                        val imageTag = ImageTag(R.drawable.vyg__moment_icon_site1,
                                siteLink.title,
                                DeepLinkRouter.buildPlaceDetailUrl(siteLink.siteId))
                        tagList.add(imageTag)
                    }

                    // An image with neither link keeps whatever tagList ImageDetailInfo starts
                    // with.
                    if (tagList.isNotEmpty()) {
                        imageInfo.tagList = tagList
                    }

                    list.add(imageInfo)
                }
            }
            // With no loaded detail or an empty image list, nothing is shown.
            if (CollectionUtils.isNotEmpty(list)) {
                ImageViewerLauncher.showImages(selectedIndex, list, true)
            }
        }
    }
}
