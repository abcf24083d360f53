/*
 * Fills a grouped-places search row. bindModel rebuilds the child rows inside contentLayout from
 * the view model's place list, capped at maxShownCount, and shows a "more" label only when places
 * were cut off. Each child row and the "more" label report taps through the PlaceCallback given at
 * construction, as onPlaceSelected or onGatherClicked.
 */
package cn.callalin.android.voyager.lib.business.search.item.presenter

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel
import cn.callalin.android.voyager.lib.business.search.fragment.SearchResultListFragment

/**
 * 搜索结果-地点集合
 */
class PlaceGatherPresenter(ui: PlaceGatherItem, private val onItemClick: SearchResultListFragment.PlaceCallback)
    : BaseItemPresenter<PlaceGatherItem, SearchPlaceGatherItemViewModel>(ui) {

    /**
     * Cap on the number of inline child rows: a list of 5 places shows the first 2 plus the "more"
     * label, while a list of exactly 2 shows both and hides the label.
     */
    private val maxShownCount = 2
    private val contentLayout: LinearLayout = ui.itemView.findViewById(R.id.contentLayout)
    private val moreTextView: TextView = ui.itemView.findViewById(R.id.moreTv)

    override fun bindModel(viewModel: SearchPlaceGatherItemViewModel) {
        super.bindModel(viewModel)

        val size = viewModel.placeList.size
        val hasMore = size > maxShownCount
        val list = if (hasMore) viewModel.placeList.subList(0, maxShownCount) else viewModel.placeList
        // Cleared first because the holder may be rebound to another model; without this, child
        // rows from earlier binds would pile up.
        contentLayout.removeAllViews()
        list.forEach { addPlaceItem(it, contentLayout) }
        if (hasMore) {
            moreTextView.visibility = View.VISIBLE
            moreTextView.setOnClickListener { onItemClick.onGatherClicked() }
        } else {
            moreTextView.visibility = View.GONE
        }
    }

    private fun addPlaceItem(place: PlaceModel, layout: LinearLayout) {
        val view = LayoutInflater.from(context).inflate(R.layout.vyg__search_result_place_gather_item, layout, false)
        view.findViewById<TextView>(R.id.nameTv).text = place.title
        view.findViewById<TextView>(R.id.detailTv).text = place.geoPoint?.address
        view.setOnClickListener { onItemClick.onPlaceSelected(place) }
        layout.addView(view)
    }
}
