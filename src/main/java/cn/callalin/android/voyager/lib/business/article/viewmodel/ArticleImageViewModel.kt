/*
 * Wraps one article content image, together with the article detail model, as a list item view
 * model tagged with the content image item type.
 */
package cn.callalin.android.voyager.lib.business.article.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.article.model.ArticleContentImage
import cn.callalin.android.voyager.lib.business.article.model.ArticleDetailModel

class ArticleImageViewModel(
        val articleContentImage: ArticleContentImage,
        val articleDetailModel: ArticleDetailModel
) : VygBaseItemViewModel(VygBaseItemViewModel.Type.ARTICLE_CONTENT_IMAGE)
