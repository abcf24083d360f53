/*
 * Click handler that sets a one-entry category map on the shared FeedbackManager and then posts
 * the default feedback flow.
 */
package cn.callalin.android.voyager.setting

import android.view.View
import cn.callalin.android.feedback.lib.FeedbackManager

object FeedbackClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        FeedbackManager.getInstance().apply {
            // This runs on every click, before postFeedbackDefault, and linkedMapOf keeps the
            // entries in insertion order.
            setCategoryMap(linkedMapOf("意见反馈" to "yijianfankui"))
            postFeedbackDefault()
        }
    }

}
