/*
 * Carries one Template as a public read-only payload.
 */
package cn.callalin.android.voyager.lib.framework.event

import cn.callalin.android.voyager.lib.business.video.template.Template

class TemplateEvent(val template: Template)
