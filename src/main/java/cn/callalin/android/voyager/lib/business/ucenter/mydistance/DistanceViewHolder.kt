/*
 * Supplies the distance card layout to BaseViewHolder; DistanceItemPresenter looks up its views
 * inside this layout.
 */
package cn.callalin.android.voyager.lib.business.ucenter.mydistance

import android.view.ViewGroup
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

class DistanceViewHolder(parent: ViewGroup) : BaseViewHolder(parent) {
    override fun getLayoutId(): Int {
        return R.layout.vyg__distance_fragment
    }
}
