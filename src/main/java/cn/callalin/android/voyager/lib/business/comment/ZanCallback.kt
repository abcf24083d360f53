/*
 * Receives like results, filtered to the content types given when it is built.
 */
package cn.callalin.android.voyager.lib.business.comment

import cn.callalin.android.voyager.lib.business.feedlist.FeedType

abstract class ZanCallback(vararg typeListParam: FeedType.Content) {
    val types: MutableList<FeedType.Content> = mutableListOf()

    init {
        this.types.addAll(typeListParam)
    }

    abstract fun onZan(objectId: Long, objType: FeedType.Content, liked: Boolean)
}
