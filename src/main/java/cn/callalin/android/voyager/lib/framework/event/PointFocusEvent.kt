/*
 * Carries a single point as a public read-only payload.
 */
package cn.callalin.android.voyager.lib.framework.event

import cn.callalin.android.voyager.lib.framework.model.VygPoint

class PointFocusEvent(val point: VygPoint)
