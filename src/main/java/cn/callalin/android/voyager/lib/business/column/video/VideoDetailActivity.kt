/*
 * Hosts a ColumnVideoFragment built from the launch extras and handles fullscreen through a
 * FullscreenHelper. start puts the entity and column ids into an intent, and onCreate hands those
 * extras to the fragment. A later intent only replaces the existing fragment's arguments. The
 * fragment gets the first chance to handle the back key. The OnFullScreenListener methods read and
 * toggle the helper's fullscreen state.
 */
package cn.callalin.android.voyager.lib.business.column.video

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

class VideoDetailActivity : BaseActivity(), VideoItemPresenter2.OnFullScreenListener {

    companion object {

        @JvmStatic
        fun start(entityId: Long, columnId: Long = 0) {
            // The intent is built from the context in CallalinConfig, not from an activity, and
            // Navigator performs the launch.
            val intent = Intent(CallalinConfig.getContext(), VideoDetailActivity::class.java)
            intent.putExtra("key_entity_id", entityId)
            intent.putExtra("key_column_id", columnId)
            Navigator.startIntent(intent)
        }
    }

    /**
     * This is assigned only in onCreate, and only when newInstance succeeds.
     */
    private lateinit var fragment: ColumnVideoFragment
    private val player: FullscreenHelper = FullscreenHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.vyg__fragment_container_activity)
        StatusBarHelper.setStatusBarBlack(this)

        // Leave the page if the fragment can't be set up from the extras
        try {
            fragment = ColumnVideoFragment.newInstance(intent.extras)
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commitAllowingStateLoss()
        } catch (e: Exception) {
            ToastUtils.showToast(e.message)
            ActivityUtils.finishActivity(this)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // No new transaction runs here. The fragment already shown gets the new extras as its
        // arguments.
        fragment.arguments = intent.extras
    }

    override fun onResume() {
        super.onResume()
        // System UI visibility is applied again on every resume, so the current fullscreen state
        // is restored after the activity comes back.
        player.applySystemUiVisibility(window)
    }

    override fun isFitsSystemWindow(): Boolean {
        return false
    }

    override fun getStatName(): String {
        return "视频专栏页"
    }

    override fun exitFullScreen() {
        // While the fragment shows a portrait video, the toggle gets false and the fragment is then
        // told the resulting fullscreen state. Otherwise only the player toggles.
        val refreshing: Boolean = fragment.isVideoPortrait()
        player.toggleFullscreen(this, !refreshing)
        if (refreshing) {
            fragment.setFullScreen(player.isFullscreen)
        }
    }

    override fun isFullScreen(): Boolean {
        return player.isFullscreen
    }

    override fun onBackPressed() {
        // When the fragment returns false, it did not handle the back key, so the activity
        // finishes itself.
        if (!fragment.onBackPressed()) {
            ActivityUtils.finishActivity(this)
        }
    }
}
