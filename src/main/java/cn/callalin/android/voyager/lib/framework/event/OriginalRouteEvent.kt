/*
 * Carries one route, exposed read-only as originalRoute.
 */
package cn.callalin.android.voyager.lib.framework.event

import cn.callalin.android.voyager.lib.framework.model.VygRoute

class OriginalRouteEvent(val originalRoute: VygRoute)
