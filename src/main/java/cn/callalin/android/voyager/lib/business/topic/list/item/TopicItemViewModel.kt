/*
 * Wraps one TopicItem for binding, tagged with the TOPIC_LIST_ITEM type.
 */
package cn.callalin.android.voyager.lib.business.topic.list.item

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel

class TopicItemViewModel(val topic: TopicItem) : VygBaseItemViewModel(VygBaseItemViewModel.Type.TOPIC_LIST_ITEM)
