/*
 * Receives playback state changes from VideoPresenter; onError may get a null cause.
 */
package cn.callalin.android.voyager.lib.framework.media.video.play.core;

import org.jetbrains.annotations.Nullable;

public interface PlayerCallback {
    void onIdle();

    void onBuffering();

    void onPlaying();

    void onPaused();

    void onEnded();

    void onError(@Nullable Throwable e);
}
