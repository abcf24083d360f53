/*
 * Hosts the fullscreen moment video list. onCreate sets fullscreen window flags and a grey status
 * bar, then installs a MomentVideoFragment built from the launch extras. The static launch method
 * packs a VideoListRepository into those extras, and the fragment reads it back. The activity
 * answers the fragment's fullscreen queries through a single FullscreenHelper, whose system UI
 * state is reapplied on every resume.
 */
package cn.callalin.android.voyager.lib.business.moment.video

import android.content.Intent
import android.os.Bundle
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.BaseActivity
import cn.callalin.android.voyager.lib.business.moment.video.item.presenter.VideoItemPresenter2
import cn.callalin.android.voyager.lib.business.moment.video.repository.VideoListRepository
import cn.callalin.android.voyager.lib.framework.media.video.play.FullscreenHelper
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.util.StatusBarHelper

class MomentVideoActivity : BaseActivity(), VideoItemPresenter2.OnFullScreenListener {

    private val fullscreenHelper = FullscreenHelper()

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        window.apply {
            // 全屏
            StatusBarHelper.setFullscreenFlags(this)
        }
        setContentView(R.layout.vyg__moment_video_activity)
        StatusBarHelper.setStatusBarGrey(this)
        // commitNowAllowingStateLoss runs the replace immediately, so the fragment exists before
        // onCreate returns, and it does not throw if state was already saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.containerLayout, MomentVideoFragment.newInstance(intent.extras))
            .commitNowAllowingStateLoss()
    }

    override fun onResume() {
        super.onResume()
        window.apply {
            fullscreenHelper.applySystemUiVisibility(this)
        }
    }

    companion object {

        @JvmStatic
        fun launch(repository: VideoListRepository) {
            val intent = Intent(CallalinConfig.getContext(), MomentVideoActivity::class.java).apply {
                // The fragment reads this key back with getSerializable, so the repository has to
                // travel as a Serializable.
                putExtra("key_video_list_repository", repository)
            }
            Navigator.startIntent(intent)
        }
    }

    /**
     * This toggles rather than only exiting, so it leaves fullscreen only when called while
     * isFullScreen is true; the fragment checks that first.
     */
    override fun exitFullScreen() {
        fullscreenHelper.toggleFullscreen(this)
    }

    override fun isFullScreen(): Boolean {
        return fullscreenHelper.isFullscreen
    }

    override fun getStatName(): String {
        return "动态视频详情页"
    }
}
