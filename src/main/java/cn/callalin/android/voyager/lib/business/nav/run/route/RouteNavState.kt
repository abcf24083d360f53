/*
 * Wraps the route's NavState as a NaviRunBase subtype for RouteNavController.
 */
package cn.callalin.android.voyager.lib.business.nav.run.route

import cn.callalin.android.voyager.lib.business.nav.run.base.NaviRunBase
import cn.callalin.android.voyager.lib.business.nav.run.base.model.NavState

class RouteNavState(val navData: NavState) : NaviRunBase()
