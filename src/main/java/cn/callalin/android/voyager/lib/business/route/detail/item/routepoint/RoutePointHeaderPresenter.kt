package cn.callalin.android.voyager.lib.business.route.detail.item.routepoint

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.route.detail.item.holder.RoutePointHeaderHolder
import cn.callalin.android.voyager.lib.business.route.detail.item.model.RoutePointHeaderViewModel
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.model.VygRoute

internal class RoutePointHeaderPresenter(
        view: RoutePointHeaderHolder,
        private val onAddPointClick: (() -> Unit)?
) : BaseItemPresenter<RoutePointHeaderHolder, RoutePointHeaderViewModel>(view) {

    override fun bind(model: RoutePointHeaderViewModel, position: Int) {
        super.bind(model, position)
        // Routes not yet saved count as the current user's own
        val isCreator = model.route.takeIf {
            it.rid > 0L
        }?.run {
            AccountHelper.isCurrentUser(user?.uid)
        } ?: true
        // The add button appears only for the creator of a route whose type and source allow
        // adding points.
        if (isCreator && isAddPointAllowed()) {
            ui.view.findViewById<FrameLayout>(R.id.addPointFl).visibility = View.VISIBLE
            // A null callback makes the click do nothing.
            ui.view.findViewById<FrameLayout>(R.id.addPointFl).setOnClickListener {
                onAddPointClick?.invoke()
            }
        } else {
            ui.view.findViewById<FrameLayout>(R.id.addPointFl).visibility = View.GONE
        }
        model.route.apply {
            // An empty start city leaves the text view unchanged.
            if (StringUtils.isNotEmpty(startCity)) {
                ui.view.findViewById<TextView>(R.id.routeStartTv).text =
                        String.format("起点·%s", startCity)
            }
        }
    }

    /**
     * Only routes with type 1 and source type 1 allow adding points. Every other combination
     * returns false.
     */
    private fun isAddPointAllowed(): Boolean {
        val route = model.route
        return when {
            route.type == VygRoute.TYPE_RECORD -> when (route.sourceType) {
                VygRoute.SOURCE_TYPE_RECORD -> true
                VygRoute.SOURCE_TYPE_CLIP -> false
                else -> false
            }
            else -> false
        }
    }
}
