/*
 * Holds a province's article response: its items, an optional wxUrl and the province code, which
 * HomeArticleApi assigns after parsing.
 */
package cn.callalin.android.voyager.lib.business.home.article

import cn.callalin.android.voyager.lib.business.article.model.ArticleDetailModel

import java.io.Serializable

class HomeArticleModel : Serializable {
    var provinceCode: String = ""
    var itemList: List<ArticleDetailModel>? = null
    var wxUrl: String? = null
}
