package cn.callalin.android.voyager.lib.business.article.model

import java.io.Serializable

/**
 * One image of an article's image list.
 */
class ImageItem : Serializable {
    var url: String? = null
}
