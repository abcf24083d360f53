/*
 * Wraps a VygVoicePoint with mutable tracking fields; index starts at -1 and playCount at 0.
 */
package cn.callalin.android.voyager.lib.business.nav.run.base.model

import cn.callalin.android.voyager.lib.framework.model.VygVoicePoint

class NavVoicePoint(val voicePoint: VygVoicePoint) {

    var index = -1
    var distance: Float? = null
    var playCount = 0

    companion object
}
