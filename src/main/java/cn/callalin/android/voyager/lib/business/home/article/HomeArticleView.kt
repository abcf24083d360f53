/*
 * Shows a province's articles as a horizontal card strip, plus an icon that opens wxUrl when that
 * URL is set. bindArticle hides everything on a null model and hides the list on an empty item
 * list. Otherwise it fills ArticleListAdapter and wires two toggles: the retract button shifts the
 * list nearly off-screen and shows a count badge, and tapping the badge brings the list back.
 * Views are looked up by id inside articleRoot on every use rather than kept. Tapping a card opens
 * ArticleMapFragment in FragmentContainerActivity with the province code and the tapped index.
 */
package cn.callalin.android.voyager.lib.business.home.article

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import cn.callalin.android.core.route.RouterFacade
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity
import cn.callalin.android.voyager.lib.business.article.model.ArticleDetailModel
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.util.DisplayUtils

class HomeArticleView(private val articleRoot: ConstraintLayout) {

    /**
     * Last bound model. It is compared with != (equals), so rebinding equal data does no work.
     */
    private var article: HomeArticleModel? = null

    fun bindArticle(article: HomeArticleModel?) {
        if (article == null) {
            this.article = null
            articleRoot.findViewById<ImageView>(R.id.wxIconIv)?.visibility = View.GONE
            articleRoot.findViewById<RecyclerView>(R.id.articleRv)?.visibility = View.GONE
            articleRoot.findViewById<ImageView>(R.id.retractIv)?.visibility = View.GONE
            articleRoot.findViewById<FrameLayout>(R.id.countFl)?.visibility = View.GONE
        } else {
            // An equal model skips everything below, keeping the listeners and collapsed or
            // expanded state set by the earlier bind.
            if (this.article != article) {
                this.article = article
                articleRoot.findViewById<ImageView>(R.id.wxIconIv)?.visibility =
                    if (StringUtils.isNotEmpty(article.wxUrl)) View.VISIBLE else View.GONE
                articleRoot.findViewById<ImageView>(R.id.wxIconIv)?.setOnClickListener {
                    RouterFacade.openUrl(article.wxUrl)
                }
                // With no items only the icon can remain visible.
                if (CollectionUtils.isEmpty(article.itemList)) {
                    articleRoot.findViewById<FrameLayout>(R.id.countFl)?.visibility = View.GONE
                    articleRoot.findViewById<ImageView>(R.id.retractIv)?.visibility = View.GONE
                    articleRoot.findViewById<RecyclerView>(R.id.articleRv)?.visibility = View.GONE
                } else {
                    val recyclerView = articleRoot.findViewById<RecyclerView>(R.id.articleRv)
                    recyclerView?.visibility = View.VISIBLE

                    articleRoot.findViewById<ImageView>(R.id.retractIv)?.visibility = View.VISIBLE

                    // Badge text is the item total; the badge itself is shown only while the list
                    // is collapsed.
                    articleRoot.findViewById<TextView>(R.id.countTv)?.text =
                        "${article.itemList?.size ?: 0}"

                    // Each newly bound article starts expanded, with the badge hidden and a 12dp
                    // margin.
                    articleRoot.findViewById<FrameLayout>(R.id.countFl).visibility = View.GONE

                    (recyclerView?.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin =
                        DisplayUtils.dpToPx(12.0f)
                    recyclerView?.layoutManager = LinearLayoutManager(
                        articleRoot.context,
                        LinearLayoutManager.HORIZONTAL,
                        false
                    )
                    // The adapter is created once and reused; later binds only swap its items.
                    if (recyclerView?.adapter == null) {
                        recyclerView?.adapter = ArticleListAdapter()
                    }
                    (recyclerView?.adapter as? ArticleListAdapter)?.setArticle(article)
                    // Collapse: the list's left margin becomes screen width minus 110dp when the
                    // icon is visible, or minus 50dp otherwise. E.g. a 1080px screen at 3x density
                    // with the icon gives 1080 - 330 = 750px, so the list starts 750px in. The
                    // list is then scrolled back to item 0 and nested scrolling is turned off.
                    articleRoot.findViewById<ImageView>(R.id.retractIv)?.setOnClickListener {
                        articleRoot.findViewById<FrameLayout>(R.id.countFl)?.visibility = View.VISIBLE

                        articleRoot.findViewById<ImageView>(R.id.retractIv)?.visibility = View.GONE

                        val wxIconIv = articleRoot.findViewById<ImageView>(R.id.wxIconIv)
                        (articleRoot.findViewById<RecyclerView>(R.id.articleRv)?.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin =
                            if (wxIconIv != null && wxIconIv.visibility == View.VISIBLE) {
                                (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(110.0f))
                            } else {
                                (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(50.0f))
                            }
                        val layoutManager =
                            articleRoot.findViewById<RecyclerView>(R.id.articleRv)?.layoutManager
                        (layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(0, 0)
                        articleRoot.findViewById<RecyclerView>(R.id.articleRv)?.isNestedScrollingEnabled =
                            false
                    }

                    // Expand: reverses the retract click, restoring the retract button, the 12dp
                    // margin and nested scrolling.
                    articleRoot.findViewById<FrameLayout>(R.id.countFl)?.setOnClickListener {
                        articleRoot.findViewById<FrameLayout>(R.id.countFl)?.visibility = View.GONE

                        articleRoot.findViewById<ImageView>(R.id.retractIv)?.visibility = View.VISIBLE

                        (articleRoot.findViewById<RecyclerView>(R.id.articleRv)?.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin =
                            DisplayUtils.dpToPx(12.0f)
                        articleRoot.findViewById<RecyclerView>(R.id.articleRv)?.isNestedScrollingEnabled =
                            true
                    }
                }
            }

        }
    }

    /**
     * Keeps its own copy of the items; the model is kept only so a click can send its province
     * code.
     */
    class ArticleListAdapter : RecyclerView.Adapter<ArticleViewHolder>() {

        private var article: HomeArticleModel? = null
        private val items = mutableListOf<ArticleDetailModel>()

        /**
         * Clears before adding so two provinces' articles never mix. It calls notifyDataSetChanged
         * only when items were added.
         */
        fun setArticle(model: HomeArticleModel) {
            this.article = model
            this.items.clear()
            if (CollectionUtils.isNotEmpty(model.itemList)) {
                this.items.addAll(model.itemList!!)
                notifyDataSetChanged()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.vyg__home_article_item, parent, false
            )
            return ArticleViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: ArticleViewHolder, position: Int) {
            val item = items[position]
            holder.itemView.findViewById<TextView>(R.id.titleTv).text = item.title
            // The placeholder colour shows until the cover image loads.
            AsImage.ofBitmap(item.cover)
                .setPlaceholder(R.color.vyg__image_default)
                .into(holder.itemView.findViewById<ImageView>(R.id.coverIv))
            // position is captured at bind time and sent as the article index, together with the
            // province code, under the two bundle keys below.
            holder.itemView.setOnClickListener {
                val bundle = Bundle().apply {
                    putString("key.provinceCode", article?.provinceCode)
                    putInt("key.articleIndex", position)
                }
                val param = FragmentContainerActivity.PageParam()
                param.stateName("推荐文章地图页")
                param.isFitsSystemWindow(true)
                param.fragmentClass(ArticleMapFragment::class.java.name)
                param.extras(bundle)
                FragmentContainerActivity.launch(param)
            }
        }
    }

    /**
     * Bare holder; onBindViewHolder finds the child views by id on each bind.
     */
    class ArticleViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
