package cn.callalin.android.voyager.lib.business.article.model

import java.io.Serializable

/**
 * One image of an article's image list, with its caption and the route or place it links to.
 */
class ImageItem : Serializable {
    var url: String? = null
    var description: String? = null
    var routeLink: RouteItem? = null
    var siteLink: PlacePoi? = null
}
