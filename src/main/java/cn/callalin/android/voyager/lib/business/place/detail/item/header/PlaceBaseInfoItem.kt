/*
 * Fills the place detail header card from a PlaceBaseInfoViewModel with the description, the
 * address with coordinates, and a list of service info rows. bind drives everything. The expand
 * toggle for the description is set up in a posted callback, once the text has been laid out. The
 * address row gets an AddressClickListener that opens the map, and renderServiceInfos rebuilds the
 * info rows from scratch on every call.
 */
package cn.callalin.android.voyager.lib.business.place.detail.item.header

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.place.detail.PlaceInfo
import cn.callalin.android.voyager.lib.business.place.detail.item.viewmodel.PlaceBaseInfoViewModel
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress
import cn.callalin.android.voyager.lib.framework.route.PageNavigator
import cn.callalin.android.voyager.lib.util.FormatUtils

class PlaceBaseInfoItem(ui: cn.callalin.android.voyager.lib.business.place.detail.item.view.PlaceBaseInfoItem)
    : BaseItemPresenter<cn.callalin.android.voyager.lib.business.place.detail.item.view.PlaceBaseInfoItem, PlaceBaseInfoViewModel>(ui) {

    /**
     * The model must be non-null, since it is dereferenced with !! below.
     */
    override fun bind(model: PlaceBaseInfoViewModel?, position: Int) {
        super.bind(model, position)

        // 地点简介
        ui.itemView.findViewById<TextView>(R.id.tvPlaceDetailDes).text = model!!.placeDetailModel.description
        // 简介超过 4 行时可展开收起
        ui.view.findViewById<TextView>(R.id.tvPlaceDetailDes).post {
            // This runs inside post because lineCount is only known after the TextView has been
            // laid out. For example, a description that wraps to 6 lines shows the toggle, and one
            // that wraps to 3 lines hides it.
            if (ui.view.findViewById<TextView>(R.id.tvPlaceDetailDes).lineCount > 4) {
                ui.view.findViewById<TextView>(R.id.tvRouteDetailDesMore).visibility = View.VISIBLE
                ui.view.findViewById<TextView>(R.id.tvRouteDetailDesMore).setOnClickListener({
                    // A maxLines of 4 means the text is collapsed, so this click expands it; any
                    // other value collapses it back to 4.
                    if (ui.view.findViewById<TextView>(R.id.tvPlaceDetailDes).maxLines == 4) {
                        ui.view.findViewById<TextView>(R.id.tvRouteDetailDesMore).text = "点击收起"
                        ui.view.findViewById<TextView>(R.id.tvRouteDetailDesMore).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vyg__route_icon_up, 0)
                        // 10000 serves as a line cap that is never reached, which is the expanded
                        // state.
                        ui.view.findViewById<TextView>(R.id.tvPlaceDetailDes).maxLines = 10000
                        ui.view.findViewById<TextView>(R.id.tvRouteDetailDesMore).visibility = View.VISIBLE
                    } else {
                        ui.view.findViewById<TextView>(R.id.tvRouteDetailDesMore).text = "查看全部"
                        ui.view.findViewById<TextView>(R.id.tvRouteDetailDesMore).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vyg__route_icon_down, 0)
                        ui.view.findViewById<TextView>(R.id.tvPlaceDetailDes).maxLines = 4
                        ui.view.findViewById<TextView>(R.id.tvRouteDetailDesMore).visibility = View.VISIBLE
                    }
                })
            } else {
                // The toggle is hidden explicitly so that one shown for a longer description in an
                // earlier bind does not stay visible.
                ui.view.findViewById<TextView>(R.id.tvRouteDetailDesMore).visibility = View.GONE
            }
        }

        // 地点地址
        val poi = model.placeDetailModel.poi
        if (poi != null) {
            // Shows the address followed by the coordinates, formatted by FormatUtils, in
            // parentheses.
            ui.itemView.findViewById<TextView>(R.id.tvPlaceAddress).text = "${poi.address}(${FormatUtils.formatCoordinates(poi.lat, poi.lng)})"
            ui.itemView.findViewById<LinearLayout>(R.id.layoutPlaceAddress).setOnClickListener(PlaceBaseInfoItem.AddressClickListener(poi))
        } else {
            ui.itemView.findViewById<TextView>(R.id.tvPlaceAddress).text = ""
            // Clearing the listener stops a listener from an earlier bind of this view from still
            // opening the old address.
            ui.itemView.findViewById<LinearLayout>(R.id.layoutPlaceAddress).setOnClickListener(null)
        }

        // 服务信息
        renderServiceInfos(model.placeDetailModel.infos)
    }

    /**
     * 服务信息
     */
    private fun renderServiceInfos(list: List<PlaceInfo>?) {
        // An empty or null list hides the container and drops any rows left from a previous bind.
        if (CollectionUtils.isEmpty(list)) {
            ui.itemView.findViewById<LinearLayout>(R.id.linearLayoutInfo).visibility = View.GONE
            ui.itemView.findViewById<LinearLayout>(R.id.linearLayoutInfo).removeAllViews()
        } else {
            ui.itemView.findViewById<LinearLayout>(R.id.linearLayoutInfo).visibility = View.VISIBLE
            val layout = ui.itemView.findViewById<LinearLayout>(R.id.linearLayoutInfo)
            // Old rows are removed first so that rebinding does not append duplicates, so three
            // PlaceInfo entries always give exactly three rows.
            layout.removeAllViews()
            list?.forEach {
                // The row is inflated with attachToRoot false and then added below with explicit
                // full-width, wrap-height params.
                val itemView = LayoutInflater.from(layout.context).inflate(R.layout.vyg__place_detail_base_info_service_item, layout, false)
                itemView.findViewById<TextView>(R.id.tvInfoTitle).text = it.title
                itemView.findViewById<TextView>(R.id.tvInfoContent).text = it.content
                layout.addView(itemView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
        }
    }

    /**
     * Keeps the PoiAddress captured at bind time and passes it to PageNavigator on a tap to open
     * the map display.
     */
    private class AddressClickListener(private val address: PoiAddress) : View.OnClickListener {
        override fun onClick(v: View) {
            PageNavigator.openMapDisplay(address)
        }
    }
}
