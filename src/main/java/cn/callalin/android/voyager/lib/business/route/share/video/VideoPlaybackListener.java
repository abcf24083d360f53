/*
 * Reports play-state changes as a boolean, plus a separate start event.
 */
package cn.callalin.android.voyager.lib.business.route.share.video;

@kotlin.Metadata
public interface VideoPlaybackListener {
    void onPlayStateChanged(boolean playing);

    void onStart();
}
