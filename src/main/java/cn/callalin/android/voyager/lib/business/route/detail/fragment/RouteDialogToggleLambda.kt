/*
 * Passes the dialog's Boolean result to the fragment's routeController.handleRouteOperation,
 * reaching the fragment through the listener.
 */
package cn.callalin.android.voyager.lib.business.route.detail.fragment

internal class RouteDialogToggleLambda(private val listener: RouteDialogClickListener) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        listener.fragment.routeController.handleRouteOperation(checked) }
}
