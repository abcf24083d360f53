/*
 * Posted on EventBus after trace changes. TrackListFragment refreshes whenever it receives one.
 */
package cn.callalin.android.voyager.lib.business.trace

import cn.callalin.android.voyager.lib.framework.model.VygRoute

class TraceEvent(val editable: Boolean = false, val route: VygRoute? = null) {
    var dirty = true
}
