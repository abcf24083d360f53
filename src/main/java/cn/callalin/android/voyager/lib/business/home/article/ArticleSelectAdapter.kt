/*
 * Shows a list of articles in which one article at a time uses a larger selected layout and the
 * rest use a compact one. setArticles loads a province's list and keeps the currently selected
 * article pinned at the front. A tap on a row moves the selection, rebinds the affected rows and
 * reports the choice through onArticleSelected. Each article's selected flag decides its row type,
 * and selectedIndex, set while a selected row is bound, is how loading and clicking find the
 * current selection.
 */
package cn.callalin.android.voyager.lib.business.home.article

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.article.ArticleDetailFragment
import cn.callalin.android.voyager.lib.business.article.model.ArticleDetailModel
import cn.callalin.android.voyager.lib.framework.imageload.AsImage

/**
 * The callback gets the tapped article and its adapter position, and runs only when a tap changes
 * the selection.
 */
class ArticleSelectAdapter(val onArticleSelected: (ArticleDetailModel, Int) -> Unit)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val selectedType = 0
    private val unselectedType = 1
    private val articles = mutableListOf<ArticleDetailModel>()
    /**
     * -1 means no selection yet; getOrNull returns null for it, so the first load carries no
     * article over.
     */
    private var selectedIndex = -1
    /**
     * The click handler compares this code with the province of the article being deselected to
     * decide whether that article stays in the list.
     */
    private var provinceCode = ""

    class SelectedViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class UnselectedViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Example: if the selected article is from province A and B's list is loaded, the A article
     * stays at index 0 and B's items follow; if A is reloaded, the A article appears once, at
     * index 0.
     */
    fun setArticles(provinceCode: String, list: List<ArticleDetailModel>?) {
        this.provinceCode = provinceCode
        /**
         * The current selection must be read before clearing, since clearing empties the list that
         * selectedIndex points into.
         */
        val article = articles.getOrNull(selectedIndex)
        articles.clear()
        val temp = mutableListOf<ArticleDetailModel>().apply {
            list?.let { addAll(it) }
        }

        article?.let {
            // The duplicate is dropped only for the same province, where the fresh list may hold
            // the same articleId again.
            if (it.provinceCode == provinceCode) {
                val iterator = temp.iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    if (item.articleId == it.articleId) {
                        iterator.remove()
                        break
                    }
                }
            }
            // The carried-over article goes first even when it is from another province.
            articles.add(it)
        }
        articles.addAll(temp)
        notifyDataSetChanged()
    }

    val selectedArticle: ArticleDetailModel?
        get() = articles.getOrNull(selectedIndex)

    override fun getItemViewType(position: Int): Int {
        return if (articles[position].selected) {
            selectedType
        } else {
            unselectedType
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == selectedType) {
            holder = SelectedViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                            R.layout.vyg__home_article_select_item,
                            parent,
                            false))
        } else {
            holder = UnselectedViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                            R.layout.vyg__home_article_unselect_item,
                            parent,
                            false))
        }
        return holder
    }

    override fun getItemCount(): Int {
        return articles.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val article = articles[position]

        if (holder is SelectedViewHolder) {
            // selectedIndex follows whichever selected row was bound most recently.
            selectedIndex = holder.adapterPosition

            AsImage.ofBitmap(article.cover)
                    .setPlaceholder(R.color.vyg__image_default)
                    .into(holder.itemView.findViewById<ImageView>(R.id.selectCoverIv))

            holder.itemView.findViewById<TextView>(R.id.selectTitleTv).text = article.title
            holder.itemView.findViewById<TextView>(R.id.selectDescTv).text = article.description

            val detailTv = holder.itemView.findViewById<TextView>(R.id.selectDetailTv)
            // The detail view opens the article screen, while a tap elsewhere on the row only
            // changes the selection.
            detailTv.setOnClickListener(ArticleSelectClickListener(article))
        } else if (holder is UnselectedViewHolder) {
            AsImage.ofBitmap(article.cover)
                    .setPlaceholder(R.color.vyg__image_default)
                    .into(holder.itemView.findViewById<ImageView>(R.id.coverIv))

            holder.itemView.findViewById<TextView>(R.id.titleTv).text = article.title
        }

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Tapping the row that is already selected does nothing.
                if (selectedIndex != holder.adapterPosition) {
                    val selectedArticle = articles.getOrNull(selectedIndex)
                    selectedArticle?.selected = false

                    // An article carried over from an earlier province is removed once deselected,
                    // instead of staying as an unselected row.
                    if (selectedArticle != null && selectedArticle.provinceCode != provinceCode) {
                        articles.removeAt(selectedIndex)
                        notifyItemRemoved(selectedIndex)
                    } else if (selectedArticle != null) {
                        notifyItemChanged(selectedIndex)
                    }

                    article.selected = true
                    // Rebinding the row changes its view type, so onBindViewHolder moves
                    // selectedIndex to this row.
                    notifyItemChanged(holder.adapterPosition)

                    onArticleSelected.invoke(article, holder.adapterPosition)
                }
            }
        })
    }

    class ArticleSelectClickListener(private val article: ArticleDetailModel) : View.OnClickListener {
        override fun onClick(v: View?) {
            ArticleDetailFragment.launch(article.articleId)
        }
    }
}
