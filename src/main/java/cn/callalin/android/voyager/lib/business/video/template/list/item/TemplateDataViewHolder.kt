/*
 * Supplies the row layout for a video template item; TemplateVideoItem finds every view it binds
 * inside this holder's itemView.
 */
package cn.callalin.android.voyager.lib.business.video.template.list.item

import android.view.ViewGroup
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

class TemplateDataViewHolder(
        parent: ViewGroup
) : BaseViewHolder(parent) {

    override fun getLayoutId(): Int {
        return R.layout.vyg__template_data_item
    }
}
