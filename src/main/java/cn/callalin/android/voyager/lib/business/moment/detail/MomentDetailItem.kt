package cn.callalin.android.voyager.lib.business.moment.detail

import android.view.ViewGroup
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.adapter.EmptyItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.holder.UnrecognizedItemViewHolder
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.comment.list.item.CommentItemBinder
import cn.callalin.android.voyager.lib.business.comment.list.item.CommentItemView
import cn.callalin.android.voyager.lib.business.comment.list.item.EmptyCommentItemView
import cn.callalin.android.voyager.lib.business.moment.detail.item.holder.DetailHeaderHolder
import cn.callalin.android.voyager.lib.business.moment.detail.item.presenter.MomentHeaderPresenter

/**
 * The adapter of the moment detail and comment lists: the moment header, the comments and the
 * empty-comments row.
 */
class MomentDetailItem : BaseItemAdapter<VygBaseItemViewModel>() {

    override fun createCustomItemView(viewGroup: ViewGroup, i: Int): ItemView? {
        return when (VygBaseItemViewModel.Type.values()[i]) {
            VygBaseItemViewModel.Type.MOMENT_DETAIL_HEADER -> DetailHeaderHolder(viewGroup)
            VygBaseItemViewModel.Type.COMMENT_LIST_ITEM -> CommentItemView(viewGroup)
            VygBaseItemViewModel.Type.COMMENT_LIST_NO_DATA -> EmptyCommentItemView(viewGroup)
            else -> UnrecognizedItemViewHolder(viewGroup)
        }
    }

    override fun createCustomPresenter(itemView: ItemView?, i: Int): BaseItemPresenter<*, *>? {
        return when (VygBaseItemViewModel.Type.values()[i]) {
            VygBaseItemViewModel.Type.MOMENT_DETAIL_HEADER -> MomentHeaderPresenter(itemView as DetailHeaderHolder)
            VygBaseItemViewModel.Type.COMMENT_LIST_ITEM -> CommentItemBinder(itemView as CommentItemView)
            else -> EmptyItemPresenter(itemView)
        }
    }
}
