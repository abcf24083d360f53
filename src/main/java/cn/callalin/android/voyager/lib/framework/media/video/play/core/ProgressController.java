/*
 * Polls a SimpleExoPlayer about once a second while it is neither idle nor ended, reporting
 * position, duration and buffered position in whole seconds to a ProgressListener. Each tick runs
 * on the PlayerView's message queue and reposts progressRunnable, which calls updateProgress
 * again; VideoPresenter restarts the loop on every player state change and stops it on release.
 */
package cn.callalin.android.voyager.lib.framework.media.video.play.core;

import cn.callalin.android.core.utils.LogUtils;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

public class ProgressController {

    private final PlayerView playerView;
    private final SimpleExoPlayer player;
    private ProgressListener listener;

    public ProgressController(PlayerView playerView,
                              SimpleExoPlayer exoPlayer,
                              ProgressListener listener) {
        this.playerView = playerView;
        this.player = exoPlayer;
        this.listener = listener;
    }

    /**
     * Can be called repeatedly: any queued tick is removed before a new one is posted, so at most
     * one tick waits at a time.
     */
    public void updateProgress() {
        if (player == null) {
            if (playerView != null) {
                playerView.removeCallbacks(progressRunnable);
            }
            return;
        }
        if (playerView != null) {
            long position = player.getCurrentPosition();
            long duration = player.getDuration();
            long bufferedPosition = player.getBufferedPosition();
            LogUtils.debug("VideoProgressController", "position=" + position + " duration=" + duration + " bufferedPosition=" + bufferedPosition);

            int playbackState = player == null ? Player.STATE_IDLE : player.getPlaybackState();
            // The listener is called only while state 3 and player.getPlayWhenReady() both hold, so paused or
            // buffering ticks keep polling without reporting.
            if (playbackState == Player.STATE_READY && player.getPlayWhenReady() && listener != null) {
                listener.onProgress(toSeconds(position), toSeconds(duration), toSeconds(bufferedPosition));
            }

            playerView.removeCallbacks(progressRunnable);

            // Schedule an update if necessary.
            if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
                long delayMs;
                if (player.getPlayWhenReady() && playbackState == Player.STATE_READY) {
                    // Aligns the next tick to the next whole second of playback: at 2300 ms the
                    // delay is 700; at 2850 it would be 150, under 200, so 1150 is used instead.
                    delayMs = 1000 - (position % 1000);
                    if (delayMs < 200) {
                        delayMs += 1000;
                    }
                } else {
                    delayMs = 1000;
                }

                playerView.postDelayed(progressRunnable, delayMs);
                LogUtils.debug("VideoProgressController", "delayMs=" + delayMs);
            }
        }
    }

    /**
     * Rounds to the nearest second: 1499 ms gives 1, 1500 ms gives 2.
     */
    private long toSeconds(long milliSeconds) {
        double fenzhong = milliSeconds * 1.0 / 1000;
        return Math.round(fenzhong);
    }

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * With the listener gone, any later updateProgress call still polls but never reports.
     */
    public void stop() {
        playerView.removeCallbacks(progressRunnable);
        this.listener = null;
    }

    public interface ProgressListener {
        void onProgress(long position, long duration, long bufferedPosition);
    }
}
