/*
 * Row holder that inflates the comment layout that CommentItemBinder fills in.
 */
package cn.callalin.android.voyager.lib.business.comment.list.item

import android.view.ViewGroup
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

class CommentItemView(parent: ViewGroup): BaseViewHolder(parent) {
    override fun getLayoutId() = R.layout.vyg__moment_comment
}
