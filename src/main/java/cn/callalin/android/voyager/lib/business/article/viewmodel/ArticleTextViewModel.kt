/*
 * Wraps one article text block as a list item view model tagged with the content text item type;
 * no detail model is kept.
 */
package cn.callalin.android.voyager.lib.business.article.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.article.model.ArticleContentText

class ArticleTextViewModel(val articleContentText: ArticleContentText)
    : VygBaseItemViewModel(VygBaseItemViewModel.Type.ARTICLE_CONTENT_TEXT)
