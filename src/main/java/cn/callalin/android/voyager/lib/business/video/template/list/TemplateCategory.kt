package cn.callalin.android.voyager.lib.business.video.template.list

import java.io.Serializable

/**
 * A template category tag: its name and the gradient colours of its tag.
 */
class TemplateCategory : Serializable {
    var categoryId: Long = 0
    var name: String? = null
    var startColor: String? = null
    var endColor: String? = null
}
