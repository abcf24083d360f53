/*
 * Binds a column category model to a card holding a title, a "more" link and up to four column
 * tiles, each filled from the category's item list by index. Each tile either shows its item's
 * title, description and rounded cover and opens the item's navProtocol through RouterFacade on
 * click, or, when that index has no item, is reset to blank with no click action. The first two
 * tiles are always bound; the bottom row with tiles three and four is made visible or hidden
 * depending on the item count.
 */
package cn.callalin.android.voyager.lib.business.column.home.viewholder

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.core.route.RouterFacade
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.column.home.viewmodel.ColumnCategoryViewModel
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.widget.ScaleImageView
import cn.callalin.android.voyager.lib.util.DisplayUtils

class ColumnCategoryItemHolder(ui: ColumnCategoryViewHolder) : BaseItemPresenter<ColumnCategoryViewHolder, ColumnCategoryViewModel>(ui) {

    /**
     * Every visible field is written on each call, set or cleared, so nothing from a model bound
     * earlier to the same views stays on screen; a null model makes category null and empties the
     * title, link text and all tiles.
     */
    override fun bind(model: ColumnCategoryViewModel?, i: Int) {
        super.bind(model, i)
        val itemView = view.itemView
        val category = model?.category
        itemView.findViewById<TextView>(R.id.categoryTitle).text = category?.title
        itemView.findViewById<TextView>(R.id.categoryMore).text = category?.navTitle
        // The lambda reads model?.category at click time, so the route is whatever navProtocol the
        // bound model holds, possibly null.
        itemView.findViewById<TextView>(R.id.categoryMore).setOnClickListener {
            RouterFacade.openUrl(model?.category?.navProtocol)
        }

        // getOrNull yields null both for a null list and for a short one; with a one-item list,
        // tile 1 is filled and section2 below is null, so tile 2 is cleared.
        val section1 = category?.itemList?.getOrNull(0)
        if (section1 != null) {
            itemView.findViewById<TextView>(R.id.columnTitle1).text = section1.title
            itemView.findViewById<TextView>(R.id.columnDesc1).text = section1.description
            // The cover gets an 8dp corner radius; placeholder and error use the same drawable, so
            // a failed load looks like one still in progress.
            AsImage.ofBitmap(section1.cover)
                .setRadius(DisplayUtils.dpToPx(8f))
                .setPlaceholder(R.drawable.vyg__shape_dee3ea_r12)
                .setError(R.drawable.vyg__shape_dee3ea_r12)
                .into(itemView.findViewById<ScaleImageView>(R.id.columnCover1))
            itemView.findViewById<LinearLayout>(R.id.layout1).setOnClickListener {
                RouterFacade.openUrl(section1.navProtocol)
            }
        } else {
            itemView.findViewById<TextView>(R.id.columnTitle1).text = ""
            itemView.findViewById<TextView>(R.id.columnDesc1).text = ""
            // Removing the drawable keeps the previous item's cover from showing in an empty tile.
            itemView.findViewById<ScaleImageView>(R.id.columnCover1).setImageDrawable(null)
            // Dropping the listener stops an empty tile from opening the link of a previously
            // bound item.
            itemView.findViewById<LinearLayout>(R.id.layout1).setOnClickListener(null)
        }
        val section2 = category?.itemList?.getOrNull(1)
        if (section2 != null) {
            itemView.findViewById<TextView>(R.id.columnTitle2).text = section2.title
            itemView.findViewById<TextView>(R.id.columnDesc2).text = section2.description
            AsImage.ofBitmap(section2.cover)
                .setRadius(DisplayUtils.dpToPx(8f))
                .setPlaceholder(R.drawable.vyg__shape_dee3ea_r12)
                .setError(R.drawable.vyg__shape_dee3ea_r12)
                .into(itemView.findViewById<ScaleImageView>(R.id.columnCover2))
            itemView.findViewById<LinearLayout>(R.id.layout2).setOnClickListener {
                RouterFacade.openUrl(section2.navProtocol)
            }
        } else {
            itemView.findViewById<TextView>(R.id.columnTitle2).text = ""
            itemView.findViewById<TextView>(R.id.columnDesc2).text = ""
            itemView.findViewById<ScaleImageView>(R.id.columnCover2).setImageDrawable(null)
            itemView.findViewById<LinearLayout>(R.id.layout2).setOnClickListener(null)
        }

        // The bottom row with the third and fourth columns is only shown for more than three items
        val itemCount = category?.itemList?.size ?: 0
        // itemCount falls back to 0 when the category or its list is null, which hides the row.
        if (itemCount <= 3) {
            // While the row is gone, tiles 3 and 4 are not reset and keep whatever they were last
            // bound with.
            itemView.findViewById<LinearLayout>(R.id.layoutBottom).visibility = View.GONE
        } else {
            // Items past index 3 are never shown: with five items the row is visible, tiles 3 and
            // 4 take indices 2 and 3, and the fifth is ignored.
            itemView.findViewById<LinearLayout>(R.id.layoutBottom).visibility = View.VISIBLE
            val section3 = category?.itemList?.getOrNull(2)
            if (section3 != null) {
                itemView.findViewById<TextView>(R.id.columnTitle3).text = section3.title
                itemView.findViewById<TextView>(R.id.columnDesc3).text = section3.description
                AsImage.ofBitmap(section3.cover)
                    .setRadius(DisplayUtils.dpToPx(8f))
                    .setPlaceholder(R.drawable.vyg__shape_dee3ea_r12)
                    .setError(R.drawable.vyg__shape_dee3ea_r12)
                    .into(itemView.findViewById<ScaleImageView>(R.id.columnCover3))
                // Each listener captures its own section, so the click opens that item's
                // navProtocol rather than re-reading the model.
                itemView.findViewById<LinearLayout>(R.id.layout3).setOnClickListener {
                    RouterFacade.openUrl(section3.navProtocol)
                }
            } else {
                itemView.findViewById<TextView>(R.id.columnTitle3).text = ""
                itemView.findViewById<TextView>(R.id.columnDesc3).text = ""
                itemView.findViewById<ScaleImageView>(R.id.columnCover3).setImageDrawable(null)
                itemView.findViewById<LinearLayout>(R.id.layout3).setOnClickListener(null)
            }
            // Same fill-or-clear pattern as the other tiles, using index 3 and the views suffixed
            // 4.
            val section4 = category?.itemList?.getOrNull(3)
            if (section4 != null) {
                itemView.findViewById<TextView>(R.id.columnTitle4).text = section4.title
                itemView.findViewById<TextView>(R.id.columnDesc4).text = section4.description
                AsImage.ofBitmap(section4.cover)
                    .setRadius(DisplayUtils.dpToPx(8f))
                    .setPlaceholder(R.drawable.vyg__shape_dee3ea_r12)
                    .setError(R.drawable.vyg__shape_dee3ea_r12)
                    .into(itemView.findViewById<ScaleImageView>(R.id.columnCover4))
                itemView.findViewById<LinearLayout>(R.id.layout4).setOnClickListener {
                    RouterFacade.openUrl(section4.navProtocol)
                }
            } else {
                itemView.findViewById<TextView>(R.id.columnTitle4).text = ""
                itemView.findViewById<TextView>(R.id.columnDesc4).text = ""
                itemView.findViewById<ScaleImageView>(R.id.columnCover4).setImageDrawable(null)
                itemView.findViewById<LinearLayout>(R.id.layout4).setOnClickListener(null)
            }

        }
    }

}
