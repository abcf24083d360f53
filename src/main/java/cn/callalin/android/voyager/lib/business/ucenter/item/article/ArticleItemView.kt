/*
 * Supplies only the layout resource for an article list row; ArticleItemViewHolder fills in its
 * views.
 */
package cn.callalin.android.voyager.lib.business.ucenter.item.article

import android.view.ViewGroup

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

class ArticleItemView(parent: ViewGroup) : BaseViewHolder(parent) {

    override fun getLayoutId(): Int {
        return R.layout.vyg__collection_article_item
    }
}
