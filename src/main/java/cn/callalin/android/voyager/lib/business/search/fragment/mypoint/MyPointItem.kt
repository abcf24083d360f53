/*
 * Binds one saved point into a list row and reports a tap on that row to a selection listener.
 * bindModel takes the point only from a RoutePointBaseViewModel. For any other model, or a null
 * point, it hides the whole row. Otherwise bindPoint fills the title, address and road-condition
 * texts. The listener is read when the tap happens, not at bind time, so a listener set after
 * binding still takes effect.
 */
package cn.callalin.android.voyager.lib.business.search.fragment.mypoint

import android.view.View
import android.widget.TextView

import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.route.detail.item.model.RoutePointBaseViewModel
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.util.FormatUtils

/**
 * 我的打点器列表条目
 */
class MyPointItem(myPointUI: SelectMyPointHolder) :
        BaseItemPresenter<SelectMyPointHolder, VygBaseItemViewModel>(myPointUI) {

    /**
     * Null means taps are ignored; MyPointListAdapter sets it when it creates this presenter.
     */
    private var selectListener: PointSelectListener? = null

    fun setSelectListener(listener: PointSelectListener?) {
        this.selectListener = listener
    }

    fun getSelectListener(): PointSelectListener? {
        return selectListener
    }

    override fun bindModel(model: VygBaseItemViewModel?) {
        super.bindModel(model)
        // Stays null for any model that is not a RoutePointBaseViewModel. That hides the row below
        // and turns the click handler into a no-op.
        var element: VygPoint? = null
        if (model is RoutePointBaseViewModel) {
            element = model.point
        }
        // A read-only copy so the null check can smart-cast; element itself is a var captured by
        // the click listener.
        val point = element
        if (point != null) {
            view.getView().setVisibility(View.VISIBLE)
            bindPoint(point)
        } else {
            view.getView().setVisibility(View.GONE)
        }

        // The click listener is reattached on every bind, so it captures the point of the current
        // binding rather than one left over from a recycled row.
        view.getView().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                getSelectListener()?.let { listener ->
                    element?.let {
                        listener.onPointSelected(it)
                    }
                }
            }
        })
    }

    private fun bindPoint(point: VygPoint) {
        // The title falls back to the formatted lat/lng when the point has no description.
        if (StringUtils.isNotEmpty(point.description)) {
            view.getView().findViewById<TextView>(R.id.tvPointPoi).setText(point.description)
        } else {
            view.getView().findViewById<TextView>(R.id.tvPointPoi).setText(
                    FormatUtils.formatCoordinates(point.lat, point.lng)
            )
        }

        // Address is preferred over city name, and the view is hidden only when both are empty.
        // The else branch therefore always ends with the view visible, which also undoes a GONE
        // left by an earlier binding.
        if (StringUtils.isEmpty(point.address) && StringUtils.isEmpty(point.cityName)) {
            view.getView().findViewById<TextView>(R.id.tvPointAddress).setVisibility(View.GONE)
        } else {
            if (StringUtils.isNotEmpty(point.address)) {
                view.getView().findViewById<TextView>(R.id.tvPointAddress).setText(point.address)
                view.getView().findViewById<TextView>(R.id.tvPointAddress).setVisibility(View.VISIBLE)
            } else if (StringUtils.isNotEmpty(point.cityName)) {
                view.getView().findViewById<TextView>(R.id.tvPointAddress).setText(point.cityName)
                view.getView().findViewById<TextView>(R.id.tvPointAddress).setVisibility(View.VISIBLE)
            }
        }

        val routeSign = point.routeSign
        // 打点路况
        if (routeSign != null) {
            view.getView().findViewById<TextView>(R.id.tvPointCondition).setVisibility(View.VISIBLE)
            view.getView().findViewById<TextView>(R.id.tvPointCondition).setText(routeSign.signName)
        } else {
            view.getView().findViewById<TextView>(R.id.tvPointCondition).setVisibility(View.GONE)
        }
    }

}
