/*
 * Receives recorder events: start, elapsed progress against the limit, errors, a finished result,
 * or a discarded take.
 */
package cn.callalin.android.voyager.lib.framework.audio.record;

import android.media.MediaRecorder;

public interface RecorderCallback {

    void onStart(MediaRecorder mp);

    void onProgress(MediaRecorder mp, long max, long progress);

    void onError(String message);

    void onFinish(AudioRecordResult result);

    void onDiscard();

}
