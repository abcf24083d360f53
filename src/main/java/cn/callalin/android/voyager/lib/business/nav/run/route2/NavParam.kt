/*
 * Carries one run's start and end coordinates, which NavPlanController reads to request the drive
 * route.
 */
package cn.callalin.android.voyager.lib.business.nav.run.route2

import cn.callalin.android.voyager.lib.business.nav.run.base.NaviRunBase

import com.amap.api.navi.model.NaviLatLng

class NavParam(startGcj: NaviLatLng, endGcj: NaviLatLng) : NaviRunBase() {
    val start: NaviLatLng
    val end: NaviLatLng

    init {
        start = startGcj
        end = endGcj
    }
}
