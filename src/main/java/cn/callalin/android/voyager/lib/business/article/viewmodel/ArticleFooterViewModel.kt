/*
 * Wraps an article detail model as a list item view model tagged with the article footer item
 * type.
 */
package cn.callalin.android.voyager.lib.business.article.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.article.model.ArticleDetailModel

class ArticleFooterViewModel(val articleDetailModel: ArticleDetailModel)
    : VygBaseItemViewModel(VygBaseItemViewModel.Type.ARTICLE_FOOTER)
