/*
 * Holder for a material tile that gives vyg__material_item as its layout to BaseViewHolder;
 * MaterialItemPresenter fills it.
 */
package cn.callalin.android.voyager.lib.business.video.material.item

import android.view.ViewGroup
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

class MaterialItemView(parent: ViewGroup) : BaseViewHolder(parent) {
    override fun getLayoutId() = R.layout.vyg__material_item
}
