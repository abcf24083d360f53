/*
 * Row model pairing a column video with whether it is selected.
 */
package cn.callalin.android.voyager.lib.business.column.video.item

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.column.list.ColumnListModel

/**
 * isSelected is false when the caller omits it.
 */
class ColumnVideoItemViewModel(val columnVideo: ColumnListModel, val isSelected: Boolean = false)
    : VygBaseItemViewModel(VygBaseItemViewModel.Type.COLUMN_VIDEO_ITEM)
