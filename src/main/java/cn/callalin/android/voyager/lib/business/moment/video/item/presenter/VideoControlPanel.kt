/*
 * A panel over a video item that hides while the player buffers and shows again on any player
 * state change. Replay asks the presenter to restore fullscreen. Share first leaves fullscreen, if
 * the host activity supports that, and then shares the moment. The host activity is looked up from
 * the content view on each access and never cached.
 */
package cn.callalin.android.voyager.lib.business.moment.video.item.presenter

import android.app.Activity
import android.view.View
import android.widget.TextView

import cn.callalin.android.core.utils.ActivityUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.moment.model.Moment
import cn.callalin.android.voyager.lib.framework.media.video.play.ui.PlayerUiCallback
import cn.callalin.android.voyager.lib.framework.share.ShareHelper

class VideoControlPanel(private val videoPresenter: VideoItemPresenter2, private val contentView: View, private val moment: Moment) : PlayerUiCallback(), View.OnClickListener {
    init {
        contentView.findViewById<TextView>(R.id.replayIv).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.shareIv).setOnClickListener(this)
    }

    private fun showView() {
        contentView.visibility = View.VISIBLE
    }

    private fun hideView() {
        contentView.visibility = View.GONE
    }

    /**
     * Each button is found again in the content view and compared by identity, so clicks from any
     * other view do nothing.
     */
    override fun onClick(view: View?) {
        if (view == contentView.findViewById<TextView>(R.id.replayIv)) {
            videoPresenter.restoreFullscreen()
        } else if (view == contentView.findViewById<TextView>(R.id.shareIv)) {
            // Fullscreen is exited only when the activity implements the listener and reports
            // fullscreen; in every case the share still runs.
            if (hostActivity is VideoItemPresenter2.OnFullScreenListener) {
                val fullScreenListener = hostActivity as VideoItemPresenter2.OnFullScreenListener
                if (fullScreenListener.isFullScreen()) {
                    fullScreenListener.exitFullScreen()
                }
            }
            ShareHelper.shareMoment(moment)
        }
    }

    override fun onBuffering() {
        hideView()
    }
    override fun onPlayerStateChanged(playWhenReady: Int) {
        showView()
    }

    private val hostActivity: Activity?
        get() = ActivityUtils.findActivity(contentView)
}
