/*
 * Binds one search suggestion row, which may hold either a city suggestion or a POI. bind checks
 * the runtime type of the view model's address and routes it to bindCity or bindPoi, each of which
 * fills nameTv and detailTv and wires a tap to the matching PoiCallback method.
 */
package cn.callalin.android.voyager.lib.business.search.item.presenter

import android.widget.TextView

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.search.fragment.SearchResultListFragment
import cn.callalin.android.voyager.lib.business.search.item.ui.PoiResultItem
import cn.callalin.android.voyager.lib.business.search.item.viewmodel.SearchPoiResultViewModel
import cn.callalin.android.voyager.lib.business.search.model.CitySugInfo
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress

/**
 * 搜索-POI结果
 */
class PoiResultPresenter(ui: PoiResultItem, private val onItemClickListener: SearchResultListFragment.PoiCallback)
    : BaseItemPresenter<PoiResultItem, SearchPoiResultViewModel>(ui) {

    override fun bind(viewModel: SearchPoiResultViewModel, position: Int) {
        super.bind(viewModel, position)

        val info = viewModel.address
        // An address that is neither type leaves the row's texts and click listener as its
        // previous binding set them.
        if (info is CitySugInfo) {
            bindCity(info)
        } else if (info is PoiAddress) {
            bindPoi(info)
        }
    }

    private fun bindPoi(poi: PoiAddress) {
        view.itemView.findViewById<TextView>(R.id.nameTv)
                .text = poi.name
        view.itemView.findViewById<TextView>(R.id.detailTv)
                .text = poi.address
        view.itemView.setOnClickListener { onItemClickListener.onPoiSelected(poi) }
    }

    private fun bindCity(city: CitySugInfo) {
        view.itemView.findViewById<TextView>(R.id.nameTv)
                .text = city.cityName
        view.itemView.findViewById<TextView>(R.id.detailTv)
                .text = "在该城市下搜索"
        view.itemView.setOnClickListener { onItemClickListener.onCitySelected(city) }
    }
}
