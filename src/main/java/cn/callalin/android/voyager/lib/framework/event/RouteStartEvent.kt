/*
 * Carries one route as a public read-only payload.
 */
package cn.callalin.android.voyager.lib.framework.event

import cn.callalin.android.voyager.lib.framework.model.VygRoute

class RouteStartEvent(val route: VygRoute)
