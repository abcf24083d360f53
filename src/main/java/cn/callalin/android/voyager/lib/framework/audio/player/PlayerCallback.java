/*
 * Receives playback events from AudioPlayer: preparation with duration, pause, stop, position
 * updates and error messages.
 */
package cn.callalin.android.voyager.lib.framework.audio.player;

import android.media.MediaPlayer;

public interface PlayerCallback {

    void onPrepared(MediaPlayer mp, long duration);

    void onPause(MediaPlayer mp);

    void onStop();

    void onProgress(MediaPlayer mp, int max, long progress);

    void onError(String message);

}
