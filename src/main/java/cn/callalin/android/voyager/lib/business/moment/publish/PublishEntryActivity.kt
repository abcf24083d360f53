/*
 * Hosts PublishFragment in R.id.container and hands it the TopicItem read from the "KEY_TOPIC"
 * extra that launch attaches; finish closes the screen without a transition animation.
 */
package cn.callalin.android.voyager.lib.business.moment.publish

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.BaseActivity
import cn.callalin.android.voyager.lib.business.topic.list.item.TopicItem

class PublishEntryActivity : BaseActivity() {
    lateinit var fragment: PublishFragment

    override fun getStatName(): String {
        return "发表动态入口"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vyg__publish_entry_activity)
        val transaction = supportFragmentManager.beginTransaction()
        fragment = PublishFragment()
        // The safe cast yields null when the extra is absent, so the fragment then starts with no
        // topic.
        fragment.topicItem = intent?.getSerializableExtra("KEY_TOPIC") as? TopicItem
        transaction.replace(R.id.container, fragment)
        // commitAllowingStateLoss lets the commit proceed even after the activity's state has been
        // saved, instead of throwing.
        transaction.commitAllowingStateLoss()
    }

    //禁止过渡动画
    override fun finish() {
        super.finish()
        this.overridePendingTransition(0, 0)
    }

    companion object PublishEntryLauncher {
        fun launch(activity: Activity?, item: TopicItem?) {
            val intent = Intent(activity, PublishEntryActivity::class.java)
            if (item != null) {
                intent.putExtra("KEY_TOPIC", item)
            }
            
            // A null or destroyed caller falls back to CallalinConfig's current activity; if that
            // is also null, nothing is started.
            if (activity == null || activity.isDestroyed) {
                if (CallalinConfig.getCurrentActivity() != null) {
                    CallalinConfig.getCurrentActivity().startActivity(intent)
                }
            } else {
                activity.startActivity(intent)
            }
        }
    }
}
