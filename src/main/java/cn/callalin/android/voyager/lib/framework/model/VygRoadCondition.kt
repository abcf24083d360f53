/*
 * Serializable, selectable road-condition entry holding a sign id and a sign name.
 */
package cn.callalin.android.voyager.lib.framework.model

import java.io.Serializable

class VygRoadCondition : Serializable {
    var isSelected: Boolean = false

    var signName: String = ""

    var signId: Long = 0

    constructor()

    /**
     * Stores desc as signName; the no-argument constructor keeps the empty name and id 0.
     */
    constructor(signId: Long, desc: String) {
        this.signName = desc
        this.signId = signId
    }

}
