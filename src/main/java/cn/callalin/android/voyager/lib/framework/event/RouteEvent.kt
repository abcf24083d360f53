/*
 * Wraps a single route in a public read-only property.
 */
package cn.callalin.android.voyager.lib.framework.event

import cn.callalin.android.voyager.lib.framework.model.VygRoute

class RouteEvent(val route: VygRoute)
