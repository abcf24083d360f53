package cn.callalin.android.voyager.lib.framework.event

import cn.callalin.android.voyager.lib.framework.model.VygPoint

/**
 * 点新增事件
 */
class PointAddedEvent(private val point: VygPoint)
