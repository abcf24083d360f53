/*
 * Header row of the moment detail list; its only job is to give BaseViewHolder the header layout
 * to use.
 */
package cn.callalin.android.voyager.lib.business.moment.detail.item.holder

import android.view.ViewGroup
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

class DetailHeaderHolder(parent: ViewGroup) : BaseViewHolder(parent) {
    override fun getLayoutId(): Int {
        return R.layout.vyg__moment_detail_header
    }
}
