/*
 * Binds a route point shown with an audio part: once RoutePointBaseItem has filled the shared
 * fields, bindPoint inflates the audio section and writes the point's duration as minutes and
 * seconds.
 */
package cn.callalin.android.voyager.lib.business.route.detail.item.routepoint

import android.widget.TextView

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.route.detail.adapter.RouteItemAdapter
import cn.callalin.android.voyager.lib.business.route.detail.item.holder.RoutePointContentView
import cn.callalin.android.voyager.lib.business.route.detail.item.model.RoutePointBaseViewModel

/**
 * 记录点
 */
internal class RoutePointItem(
    view: RoutePointContentView,
    onItemClick: (pid: Long, localId: Long) -> Unit,
    listener: RouteItemAdapter.ItemActionListener?) : RoutePointBaseItem(view, onItemClick, listener) {

    override fun bindPoint(model: RoutePointBaseViewModel) {
        // The audio part is inflated before durationTv is looked up and written.
        ui.inflateAudio()

        // duration is split into total minutes and seconds. For example,
        // 125 gives "02′05″", and 3725 gives "62′05″".
        ui.view.findViewById<TextView>(R.id.durationTv).text = String.format("%02d′%02d″", model.point.duration / 60, model.point.duration % 60)
    }

}
