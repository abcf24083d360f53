/*
 * Bundles a comment with an integer index and a long time value.
 */
package cn.callalin.android.voyager.lib.framework.event

import cn.callalin.android.voyager.lib.business.comment.base.Comment

class CommentEvent(val index: Int, val time: Long, val comment: Comment)
