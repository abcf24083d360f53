/*
 * An image button that, when tapped, asks AccountHelper for a logged-in user. On login it opens
 * PublishEntryActivity from the current activity and passes along topicItem, so publishing starts
 * under that topic. Each constructor sets the same drawable and click listener.
 */
package cn.callalin.android.voyager.lib.business.moment.publish

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.View
import cn.callalin.android.account.data.AuthUser
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.topic.list.item.TopicItem
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.login.AuthUserListenerAdapter

class PublishButton : AppCompatImageView {
    /**
     * The topic forwarded to PublishEntryActivity; when it is null, launch adds no topic extra to
     * the intent.
     */
    var topicItem: TopicItem? = null
    constructor(context: Context) : super(context) {
        setOnClickListener(clickListener)
        setImageResource(R.drawable.vyg__publish_moment_btn)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setOnClickListener(clickListener)
        setImageResource(R.drawable.vyg__publish_moment_btn)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setOnClickListener(clickListener)
        setImageResource(R.drawable.vyg__publish_moment_btn)
    }

    /**
     * With no primary constructor, Kotlin runs this initializer after the super call and before
     * each secondary constructor body, so the listener already exists when setOnClickListener
     * runs.
     */
    private var clickListener: View.OnClickListener = PublishClickListener()

    private inner class PublishClickListener : OnClickListener {
        override fun onClick(v: View?) {
            AccountHelper.requireLogin("发布动态", object : AuthUserListenerAdapter() {
                override fun onLogin(authUser: AuthUser) {
                    super.onLogin(authUser)
                    PublishEntryActivity.launch(CallalinConfig.getCurrentActivity(), topicItem)
                }
            })
        }
    }
}
