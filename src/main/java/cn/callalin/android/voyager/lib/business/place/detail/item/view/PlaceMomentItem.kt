/*
 * List row holder for a moment on the place detail page; it only hands its layout resource id to
 * BaseViewHolder.
 */
package cn.callalin.android.voyager.lib.business.place.detail.item.view

import android.view.ViewGroup

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

class PlaceMomentItem(viewGroup: ViewGroup) : BaseViewHolder(viewGroup) {
    override fun getLayoutId(): Int {
        return R.layout.vyg__place_detail_moment
    }
}
