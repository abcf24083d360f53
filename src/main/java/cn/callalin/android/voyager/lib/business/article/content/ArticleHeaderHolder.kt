/*
 * Declares the view holder for the article detail header, built from the
 * vyg__article_detail_header layout.
 */
package cn.callalin.android.voyager.lib.business.article.content

import android.view.ViewGroup
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

internal class ArticleHeaderHolder(parent: ViewGroup) : BaseViewHolder(parent) {
    override fun getLayoutId(): Int {
        return R.layout.vyg__article_detail_header
    }
}
