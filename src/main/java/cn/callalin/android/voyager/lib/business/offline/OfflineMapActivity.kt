/*
 * Runs the offline map download flow in one container. The select fragment is added on creation,
 * start() stacks a LevelChooseFragment on top of it, and cancel() removes that fragment again. One
 * OfflineDownloadPlanner, built with this activity, is handed out through getConfig, so both steps
 * read and change the same planning state. A back press closes the level step first and leaves the
 * activity only when no level fragment is showing.
 */
package cn.callalin.android.voyager.lib.business.offline

import android.os.Bundle
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.BaseActivity
import cn.callalin.android.voyager.lib.business.offline.config.OfflineDownloadPlanner
import cn.callalin.android.voyager.lib.business.offline.list.LevelChooseFragment
import cn.callalin.android.voyager.lib.business.offline.list.OfflineMapSelectFragment

class OfflineMapActivity : BaseActivity(), OfflineController {

    /**
     * Non-null only while the level step is shown; onBackPressed uses this to choose between
     * closing the step and leaving the activity.
     */
    private var levelFragment: LevelChooseFragment? = null

    private val presenter = OfflineDownloadPlanner(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vyg__offline_map_select_activity)

        val selectFragment = OfflineMapSelectFragment()
        supportFragmentManager.beginTransaction()
                .add(R.id.container, selectFragment)
                .commitAllowingStateLoss()
    }

    override fun start() {
        val levelFragment = LevelChooseFragment()
        this.levelFragment = levelFragment
        // Added rather than replaced, so the select fragment stays underneath and is visible again
        // once cancel removes this one.
        supportFragmentManager.beginTransaction()
                .add(R.id.container, levelFragment)
                .commitAllowingStateLoss()
    }

    override fun cancel() {
        levelFragment?.also { f ->
            supportFragmentManager.beginTransaction()
                    .remove(f)
                    .commitAllowingStateLoss()
            // Cleared after removal, so a second cancel does nothing and the next back press
            // reaches the activity.
            levelFragment = null
        }
    }

    override fun getConfig(): OfflineDownloadPlanner = presenter

    override fun getStatName(): String {
        return "离线地图下载页"
    }

    override fun onBackPressed() {
        if (levelFragment != null) {
            cancel()
        } else {
            super.onBackPressed()
        }
    }
}
