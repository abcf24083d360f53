/*
 * Wraps an ArticleModel as a list item tagged with the COLLECTION_ARTICLE_ITEM type.
 */
package cn.callalin.android.voyager.lib.business.ucenter.item.article

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel

class ArticleItemViewModel(val article: ArticleModel) : VygBaseItemViewModel(Type.COLLECTION_ARTICLE_ITEM) {

}
