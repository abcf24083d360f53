package cn.callalin.android.voyager.lib.business.column.home.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.column.home.model.ColumnBannerItem

/**
 * The banner row at the top of the column home: background, title, description and the banners.
 */
class ColumnBannerViewModel : VygBaseItemViewModel(Type.COLUMN_BANNER) {
    var background: String? = null
    var title: String? = null
    var description: String? = null
    var banners: List<ColumnBannerItem>? = null
}
