/*
 * Stores a point and an index, both private; the index can be reassigned inside the class.
 */
package cn.callalin.android.voyager.lib.framework.event

import cn.callalin.android.voyager.lib.framework.model.VygPoint

class PointIndexEvent2(private val point: VygPoint, private var index: Int)
