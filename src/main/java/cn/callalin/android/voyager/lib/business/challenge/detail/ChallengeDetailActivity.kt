/*
 * Hosts the challenge detail screen. It reads the challenge id from the launching intent and puts
 * a ChallengeDetailFragment into the container layout. It records two tracking events and lets the
 * fragment handle back presses before the activity finishes.
 */
package cn.callalin.android.voyager.lib.business.challenge.detail

import android.os.Bundle
import cn.callalin.android.core.utils.ActivityUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.BaseActivity
import cn.callalin.android.voyager.lib.framework.stat.EventTracker
import cn.callalin.android.voyager.lib.util.StatusBarHelper
import cn.callalin.android.voyager.lib.util.ToastUtils

/**
 * 挑战详情页
 */
class ChallengeDetailActivity : BaseActivity() {

    private lateinit var fragment: ChallengeDetailFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setFullscreenFlags(window)
        setContentView(R.layout.vyg__fragment_container_activity)
        try {
            // If the "key.challengeId" extra is absent, 0 is passed on to the fragment unchanged.
            val challengeId = intent.getLongExtra("key.challengeId", 0)
            fragment = ChallengeDetailFragment.newInstance(challengeId)
            // commitAllowingStateLoss lets the transaction run even after state has been saved,
            // though it may then be lost on restore.
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commitAllowingStateLoss()
        } catch (e: Exception) {
            // Any exception while building or committing the fragment is shown as a toast, and the
            // page then goes back.
            ToastUtils.showToast(e.message)
            onBackPressed()
        }

        EventTracker.track("挑战详情页-页面pv")
        EventTracker.trackAsync("挑战详情页-页面uv")
    }

    /**
     * Returns false so the page does not fit system windows, to match the fullscreen flags set in
     * onCreate.
     */
    override fun isFitsSystemWindow(): Boolean = false

    override fun onBackPressed() {
        // The fragment handles the back press first; the activity finishes through ActivityUtils
        // only when the fragment returns false.
        if (!fragment.onBackPressed()) {
            ActivityUtils.finishActivity(this)
        }
    }

    override fun getStatName(): String = "挑战详情页"
}
