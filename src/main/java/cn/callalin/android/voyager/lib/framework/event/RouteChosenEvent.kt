/*
 * Carries the chosen route as a public read-only property.
 */
package cn.callalin.android.voyager.lib.framework.event

import cn.callalin.android.voyager.lib.framework.model.VygRoute

class RouteChosenEvent(val route: VygRoute)
