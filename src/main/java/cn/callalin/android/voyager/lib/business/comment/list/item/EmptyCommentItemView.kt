/*
 * Holder for the empty-comment state; it only supplies the no-comment layout to BaseViewHolder.
 */
package cn.callalin.android.voyager.lib.business.comment.list.item

import android.view.ViewGroup
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

/**
 * 评论空容器
 */
class EmptyCommentItemView(parent: ViewGroup): BaseViewHolder(parent) {
    override fun getLayoutId(): Int {
        return R.layout.vyg__moment_no_comment
    }
}
