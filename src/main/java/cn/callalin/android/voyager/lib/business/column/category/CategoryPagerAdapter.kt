/*
 * Serves one ColumnListFragment page per category model, titled by the model's title and keyed by
 * its category id.
 */
package cn.callalin.android.voyager.lib.business.column.category

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import cn.callalin.android.voyager.lib.business.column.category.model.ColumnCategoryModel
import cn.callalin.android.voyager.lib.business.column.list.ColumnListFragment

class CategoryPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    /**
     * While this is null, getCount reports zero pages.
     */
    var categoryModels: MutableList<ColumnCategoryModel>? = null

    override fun getItem(position: Int): Fragment {
        // A null list or a null id falls back to id 0, but get(position) still throws when
        // position is past the list's end.
        return ColumnListFragment.newInstance(categoryModels?.get(position)?.categoryId ?: 0)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // A missing title becomes an empty string.
        return categoryModels?.get(position)?.title ?: ""
    }

    override fun getCount(): Int {
        return categoryModels?.size ?: 0
    }

}
