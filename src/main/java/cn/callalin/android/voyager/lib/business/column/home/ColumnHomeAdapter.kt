/*
 * Builds the item view and its matching presenter for the two column home row kinds, banner and
 * category, chosen by view type. Both methods read viewType as an ordinal of
 * VygBaseItemViewModel.Type, and the presenter casts the itemView built for that same type, so the
 * two methods must stay paired.
 */
package cn.callalin.android.voyager.lib.business.column.home

import android.view.ViewGroup
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.column.home.viewholder.ColumnBannerHolder
import cn.callalin.android.voyager.lib.business.column.home.viewholder.ColumnBannerViewHolder
import cn.callalin.android.voyager.lib.business.column.home.viewholder.ColumnCategoryItemHolder
import cn.callalin.android.voyager.lib.business.column.home.viewholder.ColumnCategoryViewHolder

class ColumnHomeAdapter : BaseItemAdapter<VygBaseItemViewModel>() {
  override fun createCustomItemView(parent: ViewGroup?, viewType: Int): ItemView? {
    // An ordinal outside Type.values() throws, and any type other than the two handled here falls
    // through to null.
    when (VygBaseItemViewModel.Type.values()[viewType]) {
      VygBaseItemViewModel.Type.COLUMN_BANNER -> return ColumnBannerViewHolder(parent)
      VygBaseItemViewModel.Type.COLUMN_CATEGORY_ITEM -> return ColumnCategoryViewHolder(parent)
      else -> {}
    }
    return null
  }

  override fun createCustomPresenter(itemView: ItemView?, viewType: Int): BaseItemPresenter<*, *>? {
    when (VygBaseItemViewModel.Type.values()[viewType]) {
      // The cast holds only if itemView came from createCustomItemView with this same viewType.
      VygBaseItemViewModel.Type.COLUMN_BANNER -> return ColumnBannerHolder(itemView as ColumnBannerViewHolder)
      VygBaseItemViewModel.Type.COLUMN_CATEGORY_ITEM -> return ColumnCategoryItemHolder(itemView as ColumnCategoryViewHolder)
      else -> {}
    }
    return null
  }
}
