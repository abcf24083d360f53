/*
 * Fills a collected-location row from its LocItemViewModel with title, address and optional
 * remark, and makes a tap open the map at that location. The fields are read from the presenter's
 * model after super.bind.
 */
package cn.callalin.android.voyager.lib.business.ucenter.collection.loc

import android.view.View
import android.widget.TextView
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress
import cn.callalin.android.voyager.lib.framework.route.PageNavigator
import cn.callalin.android.voyager.lib.util.FormatUtils

internal class LocItemBinder(ui: LocItemUi) : BaseItemPresenter<LocItemUi, LocItemViewModel>(ui) {

    override fun bind(viewModel: LocItemViewModel, position: Int) {
        super.bind(viewModel, position)
        ui.itemView.run {
            findViewById<TextView>(R.id.addressTv).text = this@LocItemBinder.model.loc.address
            // When the title is empty or equals the literal "未知位置" ("unknown location")
            // placeholder, the row shows the formatted latitude and longitude instead.
            if (StringUtils.isEmpty(
                    this@LocItemBinder.model.loc.title
                ) || "未知位置" == this@LocItemBinder.model.loc.title
            ) {
                findViewById<TextView>(R.id.titleTv).text = FormatUtils.formatCoordinates(
                    this@LocItemBinder.model.loc.lat,
                    this@LocItemBinder.model.loc.lng
                )
            } else {
                findViewById<TextView>(R.id.titleTv).text = this@LocItemBinder.model.loc.title
            }
            // Visibility is set in both branches because recycled rows may still carry the state
            // of an earlier item.
            if (StringUtils.isEmpty(this@LocItemBinder.model.loc.remark)) {
                findViewById<TextView>(R.id.remarkTv).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.remarkTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.remarkTv).text = this@LocItemBinder.model.loc.remark
            }
            // The listener is replaced on each bind. The PoiAddress is built at tap time from the
            // current loc, and its name is the raw title even when the row shows coordinates.
            setOnClickListener {
                val address = PoiAddress()
                address.lat = this@LocItemBinder.model.loc.lat
                address.lng = this@LocItemBinder.model.loc.lng
                address.name = this@LocItemBinder.model.loc.title
                address.address = this@LocItemBinder.model.loc.address
                PageNavigator.openMapDisplay(address)
            }
        }
    }
}
