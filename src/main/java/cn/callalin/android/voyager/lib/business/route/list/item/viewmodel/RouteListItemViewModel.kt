/*
 * Item model of type ROUTE_LIST that holds one route, its selection flag, a download id and the
 * latest task progress.
 */
package cn.callalin.android.voyager.lib.business.route.list.item.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.task.TaskIds
import cn.callalin.android.voyager.lib.framework.task.core.TaskProgress

class RouteListItemViewModel(var routeInfo: VygRoute) :
    VygBaseItemViewModel(Type.ROUTE_LIST) {

    var selected: Boolean = false
    /**
     * Taken from TaskIds.routeId at construction; reassigning routeInfo later leaves this id
     * unchanged.
     */
    var downloadId: Long = TaskIds.routeId(routeInfo)
    /**
     * Null until progress is assigned.
     */
    var taskProgress: TaskProgress? = null
}
