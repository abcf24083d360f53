/*
 * No-op PlayerCallback whose every method does nothing, so a caller can extend it and override
 * only the playback events it needs.
 */
package cn.callalin.android.voyager.lib.framework.media.video.play.core;

import org.jetbrains.annotations.Nullable;

public class EmptyPlayerCallback implements PlayerCallback {

    @Override
    public void onIdle() {

    }

    @Override
    public void onBuffering() {

    }

    @Override
    public void onPlaying() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onEnded() {

    }

    @Override
    public void onError(@Nullable Throwable e) {

    }
}
