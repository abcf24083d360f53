/*
 * Downloads an article's detail through ApiConfig's get and maps the response data to
 * ArticleDetailModel. It then turns each raw entry of contentList into a typed
 * ArticleTypeContentItem in parsedContentList. Parsing writes into the same model object before it
 * is returned, and the raw contentList stays in place alongside the parsed one.
 */
package cn.callalin.android.voyager.lib.business.article

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.base.api.ApiConfig
import cn.callalin.android.voyager.lib.business.article.model.ArticleContentImage
import cn.callalin.android.voyager.lib.business.article.model.ArticleContentItem
import cn.callalin.android.voyager.lib.business.article.model.ArticleContentNone
import cn.callalin.android.voyager.lib.business.article.model.ArticleContentRoute
import cn.callalin.android.voyager.lib.business.article.model.ArticleContentText
import cn.callalin.android.voyager.lib.business.article.model.ArticleContentVideo
import cn.callalin.android.voyager.lib.business.article.model.ArticleDetailModel
import cn.callalin.android.voyager.lib.business.article.model.ArticleTypeContentItem

/**
 * 用于加载文章详情
 */
class ArticleDetailLoader : ApiConfig() {

    /**
     * Nothing is caught here, so failures from get or getData reach the caller unchanged.
     */
    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun fetchArticleDetail(articleId: Long): ArticleDetailModel {
        val result = get("/api/open/article/detail.htm?articleId=$articleId")

        val detail = result.getData(ArticleDetailModel::class.java)

        // 根据具体case解析为对应的模型类
        parseContentList(detail)

        return detail
    }

    /**
     * 解析contentList到具体的类
     */
    private fun parseContentList(model: ArticleDetailModel) {
        val contentList = model.contentList
        if (contentList != null) {
            // A fresh list is assigned on each call, so parsing the same model again does not
            // duplicate entries. When contentList is null, parsedContentList is left as it was.
            model.parsedContentList = arrayListOf()
            for (contentObject in contentList) {
                val type: Int = contentObject.getIntValue("type")
                // Codes 10, 20, 30 and 40 select text, image, video and route. Any other code
                // falls back to ArticleContentNone, so every raw entry still yields one parsed
                // item and positions line up with contentList.
                val data: ArticleContentItem = when (type) {
                    10 -> contentObject.getObject("data", ArticleContentText::class.java)
                    20 -> contentObject.getObject("data", ArticleContentImage::class.java)
                    30 -> contentObject.getObject("data", ArticleContentVideo::class.java)
                    40 -> contentObject.getObject("data", ArticleContentRoute::class.java)
                    else -> contentObject.getObject("data", ArticleContentNone::class.java)
                }

                val item = ArticleTypeContentItem(
                    type,
                    data
                )
                model.parsedContentList!!.add(item)
            }
        }
    }
}
