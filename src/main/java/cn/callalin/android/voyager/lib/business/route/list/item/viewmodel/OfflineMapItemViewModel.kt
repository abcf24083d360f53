/*
 * Item model of type ROUTE_LIST that pairs an OfflineMap with a derived download id and a mutable
 * task status.
 */
package cn.callalin.android.voyager.lib.business.route.list.item.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.offline.model.OfflineMap
import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus

import java.util.Objects

class OfflineMapItemViewModel(val offlineMap: OfflineMap) :
    VygBaseItemViewModel(Type.ROUTE_LIST) {

    /**
     * Objects.hash of one argument equals 31 plus that object's hashCode; it is computed once, at
     * construction.
     */
    val downloadId: Int = Objects.hash(offlineMap)
    /**
     * Starts at DEFAULT and may later be set to null.
     */
    var downloadStatus: TaskStatus? = TaskStatus.DEFAULT
}
