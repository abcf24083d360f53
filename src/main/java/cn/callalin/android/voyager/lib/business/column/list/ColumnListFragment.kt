/*
 * Shows the items of one column as a paged two-column grid. newInstance stores the column id in
 * the arguments, and it is read lazily on first use. Each page request passes that id with the
 * page model's page and page size to the home API and returns the API's list as it is.
 * Pull-to-refresh is off. The adapter builds a view and a presenter only for COLUMN_LIST items and
 * returns null for every other type.
 */
package cn.callalin.android.voyager.lib.business.column.list

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.column.home.ColumnHomeApi
import cn.callalin.android.voyager.lib.business.column.list.viewholder.ColumnListItemPresenter
import cn.callalin.android.voyager.lib.business.column.list.viewholder.ColumnListViewHolder
import cn.callalin.android.voyager.lib.util.DisplayUtils

class ColumnListFragment : VygPaginationFragment<VygBaseItemViewModel>() {

    /**
     * Set only through newInstance's arguments, which survive recreation; a fragment built any
     * other way requests with 0.
     */
    private val columnId: Int by lazy { arguments?.getInt("KEY_COLUMN_ID") ?: 0 }

    companion object {
        fun newInstance(columnId: Int): ColumnListFragment {
            val fragment = ColumnListFragment()
            fragment.arguments = Bundle().apply { putInt("KEY_COLUMN_ID", columnId) }
            return fragment
        }
    }


    override fun initView(rootView: View?) {
        super.initView(rootView)
        val padding = DisplayUtils.dpToPx(16f)
        // The padding is 16dp on the left, right and bottom, with none at the top.
        recyclerView.setPadding(padding, 0, padding, padding)
        // With clipping off, items still draw into the padding while they scroll, so the gap only
        // shows at the edges of the content.
        recyclerView.clipToPadding = false
    }

    override fun isPullRefreshEnabled(): Boolean {
        return false
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        // The span count is 2 and no span size lookup is set, so each item takes one span and rows
        // hold two items.
        return GridLayoutManager(context, 2)
    }

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun requestData(pageModel: PageModel): MutableList<VygBaseItemViewModel> {
        // The fetch returns the page's items directly, so the declared API, HTTP and internal
        // exceptions pass straight to the caller.
        return ColumnHomeApi().listByCategory(columnId, pageModel.page, pageModel.pageSize)
    }

    override fun createAdapter(): BaseItemAdapter<*> {
        return ColumnListAdapter()
    }

    class ColumnListAdapter : BaseItemAdapter<VygBaseItemViewModel>() {

        override fun createCustomItemView(parent: ViewGroup?, viewType: Int): ItemView? {
            // viewType is used as an index into Type.values(), so a value outside the enum's range
            // throws.
            val type = VygBaseItemViewModel.Type.values()[viewType]
            return when (type) {
                VygBaseItemViewModel.Type.COLUMN_LIST -> ColumnListViewHolder(parent)
                else -> null
            }
        }

        override fun createCustomPresenter(itemView: ItemView?, viewType: Int): BaseItemPresenter<*, *>? {
            val type = VygBaseItemViewModel.Type.values()[viewType]
            return when (type) {
                // The cast depends on itemView being the holder that createCustomItemView built
                // for this same viewType.
                VygBaseItemViewModel.Type.COLUMN_LIST -> ColumnListItemPresenter(itemView as ColumnListViewHolder)
                else -> null
            }
        }

    }
}
