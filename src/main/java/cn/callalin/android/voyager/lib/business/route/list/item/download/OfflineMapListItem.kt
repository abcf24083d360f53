/*
 * Row holder whose only own behavior is handing BaseViewHolder the offline map row layout resource
 * id.
 */
package cn.callalin.android.voyager.lib.business.route.list.item.download

import android.view.ViewGroup

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

class OfflineMapListItem(parent: ViewGroup) : BaseViewHolder(parent) {

    /**
     * Layout id that BaseViewHolder asks for when it builds the row.
     */
    override fun getLayoutId(): Int = R.layout.vyg__offline_map_list_item

}
