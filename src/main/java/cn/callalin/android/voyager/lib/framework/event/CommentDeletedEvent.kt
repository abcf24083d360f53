package cn.callalin.android.voyager.lib.framework.event

/**
 * Posted once a comment is removed: index is the type of the commented object, time its id.
 */
class CommentDeletedEvent(val index: Int, val time: Long, val commentId: Long)
