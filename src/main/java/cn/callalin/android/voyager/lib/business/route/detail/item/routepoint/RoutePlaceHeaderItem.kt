/*
 * Binds the route-place header row: after the base presenter's bind, it writes one line to the
 * description view built from the site group's city and point counts.
 */
package cn.callalin.android.voyager.lib.business.route.detail.item.routepoint

import android.widget.TextView

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.route.detail.item.holder.RoutePlaceHeaderHolder
import cn.callalin.android.voyager.lib.business.route.detail.item.model.RoutePlaceHeaderViewModel

internal class RoutePlaceHeaderItem(view: RoutePlaceHeaderHolder) : BaseItemPresenter<RoutePlaceHeaderHolder, RoutePlaceHeaderViewModel>(view) {

    override fun bind(viewModel: RoutePlaceHeaderViewModel, position: Int) {
        super.bind(viewModel, position)

        // Both counts go through %d, so cityCount 3 and siteCount 12 give "经过3个城市，12个途经点".
        ui.itemView.findViewById<TextView>(R.id.placeDescTv).text = String.format("经过%d个城市，%d个途经点", model.siteGroup.cityCount, model.siteGroup.siteCount)
    }

}
