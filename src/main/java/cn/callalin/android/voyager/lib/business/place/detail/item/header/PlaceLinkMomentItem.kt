/*
 * Shows a place's moments in a two-column staggered grid, or an empty-state layout when there are
 * none. One MomentListAdapter is created per presenter and wired to the RecyclerView in init.
 * bindModel only switches visibility and replaces the adapter's items.
 */
package cn.callalin.android.voyager.lib.business.place.detail.item.header

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.widget.LinearLayout
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.moment.itemtype.MomentListAdapter
import cn.callalin.android.voyager.lib.business.place.detail.item.viewmodel.PlaceLinkMomentViewModel

class PlaceLinkMomentItem(ui: cn.callalin.android.voyager.lib.business.place.detail.item.view.PlaceMomentItem)
    : BaseItemPresenter<cn.callalin.android.voyager.lib.business.place.detail.item.view.PlaceMomentItem, PlaceLinkMomentViewModel>(ui) {

    /**
     * It is declared above the init block, so it is initialized before init runs and init never
     * attaches a null adapter.
     */
    private val adapter = MomentListAdapter(true)

    override fun bindModel(viewModel: PlaceLinkMomentViewModel) {
        super.bindModel(viewModel)

        if (CollectionUtils.isNotEmpty(viewModel.momentViewModelList)) {
            ui.itemView.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            ui.itemView.findViewById<LinearLayout>(R.id.emptyLayout).visibility = View.GONE
            adapter.setItems(viewModel.momentViewModelList)
        } else {
            // On an empty list the adapter keeps its previous items and only the grid is hidden.
            ui.itemView.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            ui.itemView.findViewById<LinearLayout>(R.id.emptyLayout).visibility = View.VISIBLE
        }
    }

    init {
        val manager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // Auto-measure lets the grid size its height to its content.
        manager.setAutoMeasureEnabled(true)
        ui.itemView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        ui.itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }
}
