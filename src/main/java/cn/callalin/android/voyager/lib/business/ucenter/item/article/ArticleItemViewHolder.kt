/*
 * Binds an ArticleItemViewModel into an ArticleItemView. Title, description and a rounded cover
 * image are set on every bind, and a click on the row opens the article by its id.
 */
package cn.callalin.android.voyager.lib.business.ucenter.item.article

import android.widget.ImageView
import android.widget.TextView

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.article.ArticleDetailFragment
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.util.DisplayUtils

class ArticleItemViewHolder(ui: ArticleItemView) : BaseItemPresenter<ArticleItemView, ArticleItemViewModel>(ui) {

    /**
     * Views are looked up by id on each bind rather than cached. The click listener reads model
     * when the click happens, so a recycled row always opens its current article.
     */
    override fun bind(viewModel: ArticleItemViewModel, position: Int) {
        super.bind(viewModel, position)
        view.itemView.findViewById<TextView>(R.id.titleTv).text = model.article.title
        view.itemView.findViewById<TextView>(R.id.descTv).text = model.article.description
        AsImage.ofBitmap(model.article.cover)
                .setPlaceholder(R.color.vyg__image_default)
                .setRadius(DisplayUtils.dpToPx(8f))
                .into(view.itemView.findViewById<ImageView>(R.id.coverIv))
        view.itemView.setOnClickListener {
            ArticleDetailFragment.launch(model.article.articleId)
        }
    }
}
