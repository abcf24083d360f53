/*
 * Click handler that opens a DeleteRouteDialog unless the fragment reports its route as busy, and
 * feeds the dialog's result back through RouteDialogToggleLambda.
 */
package cn.callalin.android.voyager.lib.business.route.detail.fragment

import android.view.View
import cn.callalin.android.voyager.lib.business.route.detail.dialog.DeleteRouteDialog

internal class RouteDialogClickListener(internal val fragment: RouteDetailFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (!fragment.checkRouteBusy()) {
            val context = fragment.context!!
            val route = fragment.getRoute()
            // A null route counts as a route with no points.
            val hasPoint = (route?.pointCount ?: 0L) > 0L
            val onResult = RouteDialogToggleLambda(this)
            val dialog = DeleteRouteDialog(context, hasPoint, onResult)
            dialog.show()
        }
    }
}
