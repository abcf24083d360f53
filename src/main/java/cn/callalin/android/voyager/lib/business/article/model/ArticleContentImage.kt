package cn.callalin.android.voyager.lib.business.article.model

/**
 * An image of an article (content type 20), with its size, caption and the place it was taken at.
 */
class ArticleContentImage : ArticleContentItem() {
    var url: String = ""
    var width: Int = 0
    var height: Int = 0
    var description: String? = null
    var sitePoi: PlacePoi? = null
}
