/*
 * Shared binding for route-point rows. bind fills the common time, city, description and sign
 * views, then hands the point-specific part to the subclass's bindPoint, and last sets the click
 * handlers. A click passes the point's pid and localId to the supplied callback. A long click goes
 * to the optional action listener with the model and position.
 */
package cn.callalin.android.voyager.lib.business.route.detail.item.routepoint

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.route.detail.adapter.RouteItemAdapter
import cn.callalin.android.voyager.lib.business.route.detail.item.holder.RoutePointContentView
import cn.callalin.android.voyager.lib.business.route.detail.item.model.RoutePointBaseViewModel
import cn.callalin.android.voyager.lib.util.DateUtils

internal abstract class RoutePointBaseItem(
    view: RoutePointContentView,
    private val onItemClick: (pid: Long, localId: Long) -> Unit,
    private val longClickListener: RouteItemAdapter.ItemActionListener?) : BaseItemPresenter<RoutePointContentView, RoutePointBaseViewModel>(view) {

    override fun bind(model: RoutePointBaseViewModel, position: Int) {
        super.bind(model, position)

        updateInfo(model)
        bindPoint(model)

        // Listeners are set again on each bind, replacing those from any earlier binding of the
        // same view, so they always report the current model and position.
        ui.view.setOnClickListener { onItemClick(model.point.pid, model.point.localId) }
        // With no listener the long press returns false and is left unconsumed; with one it
        // returns true after the listener runs.
        ui.view.setOnLongClickListener {
            if (longClickListener != null) {
                longClickListener.onItemAction(model, position)
                true
            } else {
                false
            }
        }

    }

    /**
     * Called by bind after the shared text fields are filled and before the click listeners are
     * set.
     */
    abstract fun bindPoint(model: RoutePointBaseViewModel)


    private fun updateInfo(model: RoutePointBaseViewModel) {
        ui.view.findViewById<TextView>(R.id.picTimeTv).visibility = View.VISIBLE

        // A saveTime of zero or below shows the placeholder text instead of a formatted date.
        if (model.point.saveTime <= 0) {
            ui.view.findViewById<TextView>(R.id.picTimeTv).text = "暂无时间"
        } else {
            ui.view.findViewById<TextView>(R.id.picTimeTv).text = DateUtils.formatDateTime(model.point.saveTime)
        }

        // The city is hidden when empty or when the name contains the text "null"; otherwise it
        // follows a separator, so "Hangzhou" becomes " | Hangzhou".
        if (!TextUtils.isEmpty(model.point.cityName) && !model.point.cityName.contains("null")) {
            ui.view.findViewById<TextView>(R.id.picCityTv).run {
                visibility = View.VISIBLE
                text = String.format(" | %s", model.point.cityName)
            }
        } else {
            ui.view.findViewById<TextView>(R.id.picCityTv).visibility = View.GONE
        }

        if (TextUtils.isEmpty(model.point.description)) {
            ui.view.findViewById<TextView>(R.id.picDescTv).visibility = View.GONE
        } else {
            ui.view.findViewById<TextView>(R.id.picDescTv).run {
                visibility = View.VISIBLE
                text = model.point.description
            }
        }

        val routeSign = model.point.routeSign
        // TextUtils.isEmpty treats null as empty, so the sign view is hidden both when routeSign
        // is null and when its signName is empty.
        if (TextUtils.isEmpty(routeSign?.signName)) {
            ui.view.findViewById<TextView>(R.id.picSignTv).visibility = View.GONE
        } else {
            ui.view.findViewById<TextView>(R.id.picSignTv).run {
                visibility = View.VISIBLE
                text = model.point.routeSign?.signName
            }
        }
    }

}
