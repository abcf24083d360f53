/*
 * Row view holder that inflates vyg__theme_list_item, where ThemeItemBinder finds coverIv, titleTv
 * and descTv.
 */
package cn.callalin.android.voyager.lib.business.theme.item

import android.view.ViewGroup

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

class ThemeItemHolder(parent: ViewGroup) : BaseViewHolder(parent) {
    override fun getLayoutId(): Int {
        return R.layout.vyg__theme_list_item
    }
}
