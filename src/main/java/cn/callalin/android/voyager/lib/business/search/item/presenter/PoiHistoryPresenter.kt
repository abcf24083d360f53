/*
 * Shows the name of one POI search history entry, taking the POI's name when one is present and
 * otherwise the saved place's title.
 */
package cn.callalin.android.voyager.lib.business.search.item.presenter

import android.widget.TextView

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.search.item.ui.HistoryItem

/**
 * 搜索-POI历史
 */
class PoiHistoryPresenter(ui: HistoryItem) : BaseItemPresenter<HistoryItem, SearchPoiHistoryViewModel>(ui) {

    override fun bind(viewModel: SearchPoiHistoryViewModel, position: Int) {
        super.bind(viewModel, position)

        // When both poi and placeModel are null, nameTv is not touched, so a recycled row keeps
        // the label from its previous binding.
        if (viewModel.historyData.poi != null) {
            view.itemView.findViewById<TextView>(R.id.nameTv)
                    .text = viewModel.historyData.poi!!.name
        } else if (viewModel.historyData.placeModel != null) {
            view.itemView.findViewById<TextView>(R.id.nameTv)
                    .text = viewModel.historyData.placeModel!!.title
        }
    }
}
