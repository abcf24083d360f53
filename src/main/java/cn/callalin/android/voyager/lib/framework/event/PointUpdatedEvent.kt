package cn.callalin.android.voyager.lib.framework.event

import cn.callalin.android.voyager.lib.framework.model.VygPoint

/**
 * 点更新事件: a point was edited and saved (type 0); an open point detail reloads it.
 */
class PointUpdatedEvent(val point: VygPoint, val type: Int)
