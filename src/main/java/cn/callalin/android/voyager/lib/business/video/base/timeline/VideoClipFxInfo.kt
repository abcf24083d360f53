/*
 * An immutable serializable clip effect made of a mode, a required id and an optional name.
 */
package cn.callalin.android.voyager.lib.business.video.base.timeline

import java.io.Serializable

class VideoClipFxInfo(val fxMode: Int, val fxId: String, val fxName: String?) :
    Serializable {
}
