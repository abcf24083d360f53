/*
 * Row holder for an article image block; getLayoutId gives BaseViewHolder the content-image
 * layout.
 */
package cn.callalin.android.voyager.lib.business.article.content

import android.view.ViewGroup

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

internal class ArticleImageViewHolder(parent: ViewGroup)
    : BaseViewHolder(parent) {

    override fun getLayoutId(): Int {
        return R.layout.vyg__article_detail_content_image
    }
}
