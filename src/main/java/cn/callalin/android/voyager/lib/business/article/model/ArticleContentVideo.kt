package cn.callalin.android.voyager.lib.business.article.model

/**
 * A video of an article (content type 30), with its size and caption.
 */
class ArticleContentVideo : ArticleContentItem() {
    var url: String? = null
    var width: Int = 0
    var height: Int = 0
    var description: String? = null
}
