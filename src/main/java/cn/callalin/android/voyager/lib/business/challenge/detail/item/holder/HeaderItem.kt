/*
 * A view holder that only supplies the challenge detail header layout id to BaseViewHolder and
 * binds no data itself.
 */
package cn.callalin.android.voyager.lib.business.challenge.detail.item.holder

import android.view.ViewGroup
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

class HeaderItem(parent: ViewGroup) : BaseViewHolder(parent) {

    override fun getLayoutId(): Int {
        return R.layout.vyg__challenge_detail_header_item
    }
}
