/*
 * Maps each item type index to the view and binder for the column video comment list. Comment rows
 * pair a CommentItemView with a CommentItemBinder, and the no-comment placeholder gets an
 * EmptyCommentItemView. Any other type falls back to an unrecognized view with an empty presenter.
 */
package cn.callalin.android.voyager.lib.business.column.video

import android.view.ViewGroup
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.EmptyItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.holder.UnrecognizedItemViewHolder
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.comment.list.item.CommentItemBinder
import cn.callalin.android.voyager.lib.business.comment.list.item.CommentItemView
import cn.callalin.android.voyager.lib.business.comment.list.item.EmptyCommentItemView
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter

class ColumnVideoAdapter : BaseItemAdapter<VygBaseItemViewModel>() {

    override fun createCustomItemView(viewGroup: ViewGroup, i: Int): ItemView? {
        // The index i is used as an ordinal of VygBaseItemViewModel.Type, so a value outside its
        // range throws instead of reaching the else branch.
        return when (VygBaseItemViewModel.Type.values()[i]) {
            VygBaseItemViewModel.Type.COMMENT_LIST_ITEM -> CommentItemView(viewGroup)
            VygBaseItemViewModel.Type.COMMENT_LIST_NO_DATA -> EmptyCommentItemView(viewGroup)
            else -> UnrecognizedItemViewHolder(viewGroup)
        }
    }

    override fun createCustomPresenter(itemView: ItemView?, i: Int): BaseItemPresenter<*, *>? {
        return when (VygBaseItemViewModel.Type.values()[i]) {
            // The cast holds only when itemView came from createCustomItemView for the same index.
            // COMMENT_LIST_NO_DATA falls to EmptyItemPresenter.
            VygBaseItemViewModel.Type.COMMENT_LIST_ITEM -> CommentItemBinder(itemView as CommentItemView)
            else -> EmptyItemPresenter(itemView)
        }
    }

}
