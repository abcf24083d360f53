package cn.callalin.android.voyager.lib.business.column.category.model

import java.io.Serializable

/**
 * One tab of the column category page.
 */
class ColumnCategoryModel : Serializable {
    var categoryId: Int = 0
    var title: String? = null
}
