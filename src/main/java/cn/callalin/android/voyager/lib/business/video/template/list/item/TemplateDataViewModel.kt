/*
 * Row model pairing one TemplateData with an optional TopicItem; the topic is forwarded to the
 * material-select page when the template is used.
 */
package cn.callalin.android.voyager.lib.business.video.template.list.item

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.topic.list.item.TopicItem
import cn.callalin.android.voyager.lib.business.video.template.list.TemplateData

class TemplateDataViewModel(
        val data: TemplateData,
        val topicItem: TopicItem? = null
) : VygBaseItemViewModel(VygBaseItemViewModel.Type.TEMPLATE_DATA)
