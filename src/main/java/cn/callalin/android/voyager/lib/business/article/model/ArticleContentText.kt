package cn.callalin.android.voyager.lib.business.article.model

/**
 * A paragraph of an article (content type 10).
 */
class ArticleContentText : ArticleContentItem() {
    var text: String? = null
}
