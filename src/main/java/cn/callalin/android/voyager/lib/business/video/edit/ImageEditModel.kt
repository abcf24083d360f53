/*
 * Serializable description of one image handed to image editing, plus optional start and end
 * regions of interest.
 */
package cn.callalin.android.voyager.lib.business.video.edit

import cn.callalin.android.voyager.lib.business.video.template.ImageROI
import java.io.Serializable

class ImageEditModel(
    val index: Int,
    val path: String,
    val width: Int,
    val height: Int
) : Serializable {
    var startROI: ImageROI? = null
    var endROI: ImageROI? = null
}
