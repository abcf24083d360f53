/*
 * Fills one grid cell from a ColumnListViewModel with the title, the description and a rounded
 * cover image. Tapping the cell opens the column's navProtocol through the router.
 */
package cn.callalin.android.voyager.lib.business.column.list.viewholder

import android.widget.TextView
import cn.callalin.android.core.route.RouterFacade
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.column.list.ColumnListViewModel
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.widget.ScaleImageView
import cn.callalin.android.voyager.lib.util.DisplayUtils

class ColumnListItemPresenter(ui: ColumnListViewHolder) : BaseItemPresenter<ColumnListViewHolder, ColumnListViewModel>(ui) {

    override fun bind(model: ColumnListViewModel?, position: Int) {
        super.bind(model, position)
        // The !! throws if the holder has no item view. The later calls rely on that check.
        val itemView = view.itemView
        // If the model or its columnListModel is null, the text is set to null.
        itemView!!.findViewById<TextView>(R.id.columnTitle).text = model?.columnListModel?.title
        itemView.findViewById<TextView>(R.id.columnDesc).text = model?.columnListModel?.description
        val cover = model?.columnListModel?.cover
        // The corner radius is 8dp. The same gray shape is used both while the image loads and
        // when it fails.
        AsImage.ofBitmap(cover)
                .setRadius(DisplayUtils.dpToPx(8f))
                .setPlaceholder(R.drawable.vyg__shape_dee3ea_r12)
                .setError(R.drawable.vyg__shape_dee3ea_r12)
                .into(itemView.findViewById<ScaleImageView>(R.id.columnCover))
        // Opens the model currently held by the presenter
        itemView.setOnClickListener { RouterFacade.openUrl(this.model.columnListModel.navProtocol) }
    }
}
