/*
 * Wraps one article content route, together with the article detail model, as a list item view
 * model tagged with the content route item type.
 */
package cn.callalin.android.voyager.lib.business.article.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.article.model.ArticleContentRoute
import cn.callalin.android.voyager.lib.business.article.model.ArticleDetailModel

class ArticleRouteViewModel(
        val articleContentRoute: ArticleContentRoute,
        val articleDetailModel: ArticleDetailModel
) : VygBaseItemViewModel(VygBaseItemViewModel.Type.ARTICLE_CONTENT_ROUTE)
