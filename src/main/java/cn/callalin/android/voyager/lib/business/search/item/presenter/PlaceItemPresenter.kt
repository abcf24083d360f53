/*
 * Binds one place search result: the name and address come from the model's PlaceModel, and a tap
 * passes that same place to the PlaceCallback's onPlaceSelected.
 */
package cn.callalin.android.voyager.lib.business.search.item.presenter

import android.widget.TextView

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.search.fragment.SearchResultListFragment

/**
 * 搜索结果-地点
 */
class PlaceItemPresenter(ui: PlaceItem, private val onItemClick: SearchResultListFragment.PlaceCallback)
    : BaseItemPresenter<PlaceItem, SearchPlaceItemViewModel>(ui) {

    override fun bindModel(viewModel: SearchPlaceItemViewModel) {
        super.bindModel(viewModel)

        ui.itemView.findViewById<TextView>(R.id.nameTv).text = viewModel.place.title
        // The address is null, so detailTv shows no text, when the place carries no geoPoint.
        ui.itemView.findViewById<TextView>(R.id.detailTv).text = viewModel.place.geoPoint?.address
        ui.itemView.setOnClickListener { onItemClick.onPlaceSelected(viewModel.place) }
    }
}
