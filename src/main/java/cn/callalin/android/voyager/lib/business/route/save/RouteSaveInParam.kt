/*
 * Serializable holder for start and end coordinates plus naming options; every field defaults to
 * zero, false or empty.
 */
package cn.callalin.android.voyager.lib.business.route.save

import java.io.Serializable

/**
 * 保存路线时所需要的外界参数包装类
 */
class RouteSaveInParam : Serializable {
    var startLng: Double = 0.0
    var endLng: Double = 0.0
    var startLat: Double = 0.0
    var endLat: Double = 0.0
    var autoFillDefaultName: Boolean = false
    var autoFillPrefix: String = ""
}
