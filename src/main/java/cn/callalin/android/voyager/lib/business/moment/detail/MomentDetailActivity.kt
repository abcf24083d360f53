/*
 * Hosts MomentDetailFragment in a full-screen container. start packs the moment id, jump section,
 * optional comment id and optional reply user into an Intent, and onCreate reads them back to
 * build the fragment. If a fragment was already restored into the container, it is reused instead
 * of creating a new one. Back presses go to the fragment first.
 */
package cn.callalin.android.voyager.lib.business.moment.detail

import android.content.Intent
import android.os.Bundle
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.ActivityUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.BaseActivity
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import cn.callalin.android.voyager.lib.framework.stat.EventTracker
import cn.callalin.android.voyager.lib.util.StatusBarHelper
import cn.callalin.android.voyager.lib.util.ToastUtils

import java.io.Serializable

class MomentDetailActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(
            momentId: Long?,
            jumpSection: Int = 0,
            commentId: Long? = null,
            userInfo: VygUserInfo? = null
        ) {
            val intent = Intent(CallalinConfig.getCurrentActivity(), MomentDetailActivity::class.java)
            // The cast stores a null id as a null extra, which getLongExtra later reads back as
            // the default 0.
            intent.putExtra("key.moment.id", momentId as Serializable?)
            intent.putExtra("key.jumpSection", jumpSection)
            // Optional extras are written only when present, so onCreate can use hasExtra to tell
            // a missing value from a real one.
            if (commentId != null) {
                intent.putExtra("key.comment.id", commentId.toLong())
            }
            if (userInfo != null) {
                intent.putExtra("key.moment.replay.user", userInfo)
            }
            CallalinConfig.getCurrentActivity().startActivity(intent)
        }
    }

    private lateinit var fragment: MomentDetailFragment


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setFullscreenFlags(window)
        setContentView(R.layout.vyg__fragment_container_activity)
        try {
            val momentId = intent.getLongExtra("key.moment.id", 0)
            val jumpSection = intent.getIntExtra("key.jumpSection", 0)
            val commentId = if (intent.hasExtra("key.comment.id")) intent.getLongExtra(
                "key.comment.id",
                0
            ) else null

            var replyUser =
                if (intent.hasExtra("key.moment.replay.user")) intent.getSerializableExtra("key.moment.replay.user") as VygUserInfo else null
            // After recreation the fragment manager has already restored the fragment, so adding
            // another one would stack a duplicate.
            val restored = supportFragmentManager.findFragmentById(R.id.container) as? MomentDetailFragment
            fragment =
                restored ?: MomentDetailFragment.newInstance(momentId, jumpSection, commentId, replyUser)
            if (restored == null) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit()
            }
        } catch (e: Exception) {
            ToastUtils.showToast(e.message)
            finish()
        }
        EventTracker.track("动态详情页-pv")
        EventTracker.trackAsync("动态详情页-uv")
    }

    override fun onBackPressed() {
        // The fragment returns true when it has handled the back press; otherwise the activity is
        // closed.
        if (!fragment.onBackPressed()) {
            ActivityUtils.finishActivity(this)
        }
    }

    override fun getStatName(): String {
        return "动态图文详情页"
    }
}
