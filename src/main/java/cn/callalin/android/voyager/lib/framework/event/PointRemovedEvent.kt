package cn.callalin.android.voyager.lib.framework.event

import cn.callalin.android.voyager.lib.framework.model.VygPoint

/**
 * 点删除事件
 */
class PointRemovedEvent(private val point: VygPoint)
