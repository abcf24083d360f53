/*
 * Row holder for the empty-list placeholder; it only hands BaseViewHolder the no-data layout
 * resource id.
 */
package cn.callalin.android.voyager.lib.business.route.list.item.download

import android.view.ViewGroup

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

class RouteNoDataItem(parent: ViewGroup) :
        BaseViewHolder(parent) {

    /**
     * Layout id that BaseViewHolder asks for when it builds the placeholder.
     */
    override fun getLayoutId(): Int = R.layout.vyg__route_list_no_data
}
