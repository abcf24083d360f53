package cn.callalin.android.voyager.lib.business.video.template.list

import cn.callalin.android.voyager.lib.business.video.template.Template
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import java.io.Serializable

/**
 * One video template of the list: its sample video (cover, size, duration in seconds), author,
 * what material it asks for, and the template itself.
 */
class TemplateData : Serializable {
    var templateId: Long = 0
    var cover: String? = null
    var videoUrl: String? = null
    var width: Int = 0
    var height: Int = 0
    var duration: Long = 0
    var description: String? = null
    var requirement: String? = null
    var author: VygUserInfo? = null
    var templateData: Template? = null
}
