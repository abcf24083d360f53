/*
 * Wraps one article video block as a list item view model tagged with the content video item type;
 * no detail model is kept.
 */
package cn.callalin.android.voyager.lib.business.article.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.article.model.ArticleContentVideo

class ArticleVideoViewModel(val articleContentVideo: ArticleContentVideo)
    : VygBaseItemViewModel(VygBaseItemViewModel.Type.ARTICLE_CONTENT_VIDEO)
