/*
 * Hosts a PlaceDetailFragment built from the launch extras and relays fullscreen video requests
 * between that fragment and a FullscreenHelper. start launches it from the app context with
 * key_entity_id, and onCreate installs the fragment. exitFullScreen and isFullScreen answer the
 * video presenter's callbacks. Back presses go to the fragment first.
 */
package cn.callalin.android.voyager.lib.business.place.detail

import android.content.Intent
import android.os.Bundle
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.ActivityUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.BaseActivity
import cn.callalin.android.voyager.lib.business.moment.video.item.presenter.VideoItemPresenter2
import cn.callalin.android.voyager.lib.framework.media.video.play.FullscreenHelper
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.util.StatusBarHelper
import cn.callalin.android.voyager.lib.util.ToastUtils

class PlaceDetailActivity : BaseActivity(), VideoItemPresenter2.OnFullScreenListener {

    companion object {
        @JvmStatic
        fun start(entityId: Long) {
            val intent = Intent(CallalinConfig.getContext(), PlaceDetailActivity::class.java)
            intent.putExtra("key_entity_id", entityId)
            Navigator.startIntent(intent)
        }
    }

    private val playController = FullscreenHelper()
    private lateinit var fragment: PlaceDetailFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setFullscreenFlags(window)
        setContentView(R.layout.vyg__fragment_container_activity)
        StatusBarHelper.setStatusBarGrey(this)
        try {
            // If newInstance throws, the message is shown and the activity finishes, and fragment
            // stays unassigned.
            fragment = PlaceDetailFragment.newInstance(intent.extras)
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment).commitAllowingStateLoss()
        } catch (e: Exception) {
            ToastUtils.showToast(e.message)
            ActivityUtils.finishActivity(this)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A new launch intent replaces the existing fragment's arguments instead of creating a new
        // fragment.
        fragment.arguments = intent.extras
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the helper's system UI flags each time the activity returns to the foreground.
        playController.applySystemUiVisibility(window)
    }

    override fun exitFullScreen() {
        // When isPortraitVideo returns true, the toggle is told false and the fragment sets its
        // orientation from the new fullscreen state.
        val isRefresh = fragment.isPortraitVideo()

        playController.toggleFullscreen(this, !isRefresh)

        if (isRefresh) {
            fragment.setOrientation(playController.isFullscreen)
        }
    }

    override fun isFullScreen(): Boolean {
        return playController.isFullscreen
    }

    override fun onBackPressed() {
        // The fragment returns true when it handled back itself; only otherwise does the activity
        // finish.
        if (!fragment.onBackPressed()) {
            ActivityUtils.finishActivity(this)
        }
    }

    override fun getStatName(): String {
        return "视频专栏页"
    }
}
