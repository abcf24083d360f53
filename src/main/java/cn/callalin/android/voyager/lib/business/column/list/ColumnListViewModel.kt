/*
 * Wraps one column's data as an item tagged COLUMN_LIST, the type ColumnListAdapter renders.
 */
package cn.callalin.android.voyager.lib.business.column.list

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel

class ColumnListViewModel(
        var columnListModel: ColumnListModel
) : VygBaseItemViewModel(VygBaseItemViewModel.Type.COLUMN_LIST) {
}
