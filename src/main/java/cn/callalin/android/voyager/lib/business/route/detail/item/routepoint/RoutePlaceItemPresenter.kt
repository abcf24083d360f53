package cn.callalin.android.voyager.lib.business.route.detail.item.routepoint

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.moment.detail.BindPlaceView
import cn.callalin.android.voyager.lib.business.place.list.PlaceCardBinder
import cn.callalin.android.voyager.lib.business.route.detail.item.holder.RoutePlaceItemHolder
import cn.callalin.android.voyager.lib.business.route.detail.item.model.RoutePlaceItemViewModel
import cn.callalin.android.voyager.lib.util.DisplayUtils
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng

internal class RoutePlaceItemPresenter(
        view: RoutePlaceItemHolder
) : BaseItemPresenter<RoutePlaceItemHolder, RoutePlaceItemViewModel>(view) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun bind(viewModel: RoutePlaceItemViewModel, position: Int) {
        super.bind(viewModel, position)
        val itemView = ui.itemView
        // Without a date the city names may wrap over several lines; with a date they are kept to
        // one line and cut off with an ellipsis.
        if (StringUtils.isEmpty(model.siteItem.date)) {
            itemView.findViewById<TextView>(R.id.dateTv).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.cityTv).setSingleLine(false)
            itemView.findViewById<TextView>(R.id.cityTv).ellipsize = null
        } else {
            itemView.findViewById<TextView>(R.id.dateTv).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.dateTv).text = model.siteItem.date
            itemView.findViewById<TextView>(R.id.cityTv).setSingleLine(true)
            itemView.findViewById<TextView>(R.id.cityTv).ellipsize = TextUtils.TruncateAt.END
        }
        itemView.findViewById<TextView>(R.id.cityTv).text = model.siteItem.cityNames
        // Cards from an earlier bind are removed first, so binding again does not stack new cards
        // on top of old ones.
        itemView.findViewById<LinearLayout>(R.id.placeContainer).removeAllViews()
        val allSites = model.siteGroup.allSites
        if (!CollectionUtils.isEmpty(allSites)) {
            model.siteItem.sites?.forEach { place ->
                // Places not found in the whole route are skipped
                val index = allSites?.indexOf(place) ?: -1
                if (index < 0) return@forEach
                val bindView = BindPlaceView(context)
                // The number shown is the 1-based position in the whole route, not within this
                // item, e.g. the third site of the route shows 3.
                bindView.setPlaceIndex(index + 1)
                itemView.findViewById<LinearLayout>(R.id.placeContainer).addView(bindView)
                (bindView.layoutParams as LinearLayout.LayoutParams).topMargin = DisplayUtils.dpToPx(-12f)
                PlaceCardBinder.bindPlace(place, bindView)
                // The last site of the route gets no distance header, and neither does a site
                // where it or the next site lacks a geo point.
                if (index < allSites!!.lastIndex && place.geoPoint != null && allSites[index + 1].geoPoint != null) {
                    // Header showing the distance to the next place of the route
                    val distanceHeader = inflater.inflate(
                            R.layout.vyg__route_place_header,
                            itemView.findViewById<LinearLayout>(R.id.placeContainer), false)
                    // Straight-line distance in metres, shown in km to one decimal, e.g. 1534 m
                    // shows as 1.5km.
                    val distance = AMapUtils.calculateLineDistance(
                            LatLng(place.geoPoint!!.lat, place.geoPoint!!.lng),
                            LatLng(allSites[index + 1].geoPoint!!.lat, allSites[index + 1].geoPoint!!.lng)
                    )
                    distanceHeader.findViewById<TextView>(R.id.placeDescTv).text =
                            String.format("距离下个途经点还有%.1fkm", distance / 1000)
                    itemView.findViewById<LinearLayout>(R.id.placeContainer).addView(distanceHeader)
                }
            }
        }
    }
}
