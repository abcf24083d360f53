/*
 * Row holder for the topic list. It only supplies the layout whose views TopicItemBinder looks up
 * by id.
 */
package cn.callalin.android.voyager.lib.business.topic.list.item

import android.view.ViewGroup
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

class TopicItemHolder(parent: ViewGroup) : BaseViewHolder(parent) {
    override fun getLayoutId(): Int = R.layout.vyg__topic_list_item
}
