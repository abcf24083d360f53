/*
 * Extends the empty player callback with four no-op UI hooks for player state, full-screen,
 * progress and error codes. Subclasses override only the hooks they need.
 */
package cn.callalin.android.voyager.lib.framework.media.video.play.ui;

import cn.callalin.android.voyager.lib.framework.media.video.play.core.EmptyPlayerCallback;

public class PlayerUiCallback extends EmptyPlayerCallback {
    public void onPlayerStateChanged(int state) {
    }

    public void onFullScreenChanged(boolean fullScreen) {
    }

    public void onProgressUpdate(long current, long total, long buffered) {
    }

    public void onErrorCode(int errorCode) {
    }
}
