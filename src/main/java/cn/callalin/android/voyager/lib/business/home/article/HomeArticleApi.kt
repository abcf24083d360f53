/*
 * Fetches the article list for one province and tags the result with that province code.
 */
package cn.callalin.android.voyager.lib.business.home.article

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.base.api.ApiConfig

class HomeArticleApi : ApiConfig() {
    /**
     * Stamps provinceCode onto every returned article and onto the model, so ArticleSelectAdapter
     * can tell which province a carried-over selection came from; a null itemList leaves only the
     * model tagged.
     */
    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun createRequest(provinceCode: String): HomeArticleModel {
        return get("/api/open/article/list-by-province.htm?provinceCode=$provinceCode")
                .getData<HomeArticleModel>(HomeArticleModel::class.java).apply {
                    itemList?.let { list ->
                        list.forEach { articleModel ->
                            articleModel.provinceCode = provinceCode
                        }
                    }
                    this.provinceCode = provinceCode
                }
    }
}
