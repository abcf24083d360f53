/*
 * Binds a route search history row by writing the view model's kw into nameTv; unlike the POI
 * rows, bind attaches no click listener here.
 */
package cn.callalin.android.voyager.lib.business.search.item.presenter

import android.widget.TextView

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.search.item.ui.RouteHistoryItem
import cn.callalin.android.voyager.lib.business.search.item.viewmodel.SearchRouteHistoryViewModel

/**
 * 搜索-路线历史
 */
class RouteHistoryPresenter(ui: RouteHistoryItem) : BaseItemPresenter<RouteHistoryItem, SearchRouteHistoryViewModel>(ui) {

    override fun bind(viewModel: SearchRouteHistoryViewModel, position: Int) {
        super.bind(viewModel, position)

        // The holder shares its layout with POI history rows, so the label lives under the same
        // nameTv id.
        view.itemView.findViewById<TextView>(R.id.nameTv).text = viewModel.kw
    }
}
