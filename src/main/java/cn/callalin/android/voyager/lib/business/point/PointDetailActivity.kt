/*
 * Full-screen host for a PointDetailFragment that shows a point chosen by the server id, local id
 * and origin passed in the intent. It records page-view events on every create. Back presses go to
 * the fragment first, and the activity finishes through ActivityUtils only when the fragment
 * returns false.
 */
package cn.callalin.android.voyager.lib.business.point

import android.os.Bundle
import cn.callalin.android.core.utils.ActivityUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.BaseActivity
import cn.callalin.android.voyager.lib.business.point.fragment.PointDetailFragment
import cn.callalin.android.voyager.lib.framework.stat.EventTracker
import cn.callalin.android.voyager.lib.util.StatusBarHelper
import cn.callalin.android.voyager.lib.util.ToastUtils

class PointDetailActivity : BaseActivity() {

    override fun getStatName(): String {
        return "打点页面"
    }

    override fun isFitsSystemWindow(): Boolean {
        return false
    }

    private lateinit var fragment: PointDetailFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window gets its fullscreen flags before super.onCreate and setContentView run.
        StatusBarHelper.setFullscreenFlags(window)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.vyg__fragment_container_activity)
        try {
            // Missing ids fall back to 0 and a missing origin to an empty string.
            fragment = PointDetailFragment.newInstance(intent.getLongExtra("key.pointId", 0),
                    intent.getLongExtra("key.pointLocalId", 0),
                    intent.getStringExtra("key.pointFrom") ?: "")
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit()

        } catch (exception: Exception) {
            ToastUtils.showToast(exception.message)
            onBackPressed()
        }

        // These events sit after the try block, so they are tracked even when fragment setup
        // fails. pv is tracked directly and uv through trackAsync.
        EventTracker.track("打点详情页-pv")
        EventTracker.trackAsync("打点详情页-uv")
    }

    override fun onBackPressed() {
        if (!fragment.onBackPressed()) {
            ActivityUtils.finishActivity(this)
        }
    }
}
