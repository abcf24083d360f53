/*
 * Binds a plain text block of an article: after the base presenter's bind, it puts the model's
 * text into the tvArticleText view.
 */
package cn.callalin.android.voyager.lib.business.article.content

import android.widget.TextView

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.article.viewmodel.ArticleTextViewModel

internal class ArticleTextBinder(ui: ArticleTextViewHolder)
    : BaseItemPresenter<ArticleTextViewHolder, ArticleTextViewModel>(ui) {

    override fun bind(model: ArticleTextViewModel, position: Int) {
        super.bind(model, position)
        view.itemView.findViewById<TextView>(R.id.tvArticleText).text = model.articleContentText.text
    }
}
