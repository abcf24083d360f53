/*
 * Shows the moment feed as a two-column staggered grid using MomentListAdapter with autoplay on.
 */
package cn.callalin.android.voyager.lib.business.moment.itemtype

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.business.feedlist.BaseFeedListFragment
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedBaseViewModel

abstract class MomentListFragment : BaseFeedListFragment() {

    override fun initView(contentView: View) {
        super.initView(contentView)
        recyclerView.setHasFixedSize(true)
    }

    override fun insertItemsAtHead(result: MutableList<FeedBaseViewModel>) {
        // New items go one slot past the headers, so the first row after the headers stays ahead
        // of them. With one header, they start at index 2.
        adapter.appendItemsAt(result, headerCount + 1)
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL).apply {
            // 0 is GAP_HANDLING_NONE, so items are not moved to close gaps between columns.
            this.gapStrategy = 0
        }
    }

    override fun createAdapter(): BaseItemAdapter<FeedBaseViewModel> {
        return MomentListAdapter(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
