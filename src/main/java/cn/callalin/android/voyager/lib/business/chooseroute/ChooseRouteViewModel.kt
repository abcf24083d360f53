/*
 * Pairs a route with the selected flag that ChooseRouteAdapter flips for each row.
 */
package cn.callalin.android.voyager.lib.business.chooseroute

import cn.callalin.android.voyager.lib.framework.model.VygRoute
import java.io.Serializable

class ChooseRouteViewModel(val vygRoute: VygRoute, var select: Boolean = false) : Serializable
