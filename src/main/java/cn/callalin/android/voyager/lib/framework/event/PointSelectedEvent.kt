package cn.callalin.android.voyager.lib.framework.event

import cn.callalin.android.voyager.lib.framework.model.VygPoint

/**
 * 点选中通知
 */
class PointSelectedEvent(val point: VygPoint)
