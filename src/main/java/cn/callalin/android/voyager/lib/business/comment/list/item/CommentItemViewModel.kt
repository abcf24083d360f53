package cn.callalin.android.voyager.lib.business.comment.list.item

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.comment.base.Comment

/**
 * ListItem - 评论列表中的评论
 */
class CommentItemViewModel(
        val comment: Comment,
        val objId: Long
) : VygBaseItemViewModel(VygBaseItemViewModel.Type.COMMENT_LIST_ITEM)
