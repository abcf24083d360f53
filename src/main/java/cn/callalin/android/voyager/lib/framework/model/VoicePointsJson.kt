/*
 * Serializable holder whose voicePoints list starts empty instead of null.
 */
package cn.callalin.android.voyager.lib.framework.model

import java.io.Serializable

class VoicePointsJson : Serializable {
    var voicePoints: ArrayList<VygVoicePoint> = ArrayList()
}
