package cn.callalin.android.voyager.lib.business.article.model

/**
 * A route an article links (content type 40, and the related routes); distance in metres, duration
 * in seconds.
 */
class ArticleContentRoute : ArticleContentItem() {
    var rid: Long = 0
    var title: String? = null
    var cover: String? = null
    var distance: Long = 0
    var duration: Long = 0
    var maxAlt: Double = 0.0
    var createTime: Long = 0
}
