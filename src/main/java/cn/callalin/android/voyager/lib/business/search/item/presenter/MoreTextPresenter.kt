/*
 * Binds the "more" row in search results: the bound view model supplies the label shown in moreTv
 * and the tab type that a tap passes to SearchTabFragment.broadcastTabIndex.
 */
package cn.callalin.android.voyager.lib.business.search.item.presenter

import android.view.View
import android.widget.TextView

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.search.fragment.SearchTabFragment
import cn.callalin.android.voyager.lib.business.search.item.ui.MoreTextItem
import cn.callalin.android.voyager.lib.business.search.item.viewmodel.SearchMoreTextViewModel

class MoreTextPresenter(ui: MoreTextItem) : BaseItemPresenter<MoreTextItem, SearchMoreTextViewModel>(ui) {

    override fun bindModel(viewModel: SearchMoreTextViewModel) {
        super.bindModel(viewModel)

        ui.itemView.findViewById<TextView>(R.id.moreTv).text = viewModel.navTitle
        // A new listener holding the current model is set on every bind, so a recycled row sends
        // the tab type of the model it now shows, not that of an earlier one.
        ui.itemView.setOnClickListener(MoreTextClickListener(viewModel))
    }

    private class MoreTextClickListener(val model: SearchMoreTextViewModel) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Switches tabs by broadcast rather than through this view's context.
            SearchTabFragment.broadcastTabIndex(model.tabType)
        }
    }
}
