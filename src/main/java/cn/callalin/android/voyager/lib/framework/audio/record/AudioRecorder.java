/*
 * Records microphone audio as AAC in a 3GPP container into one file, capped at 60 seconds, and
 * reports through a RecorderCallback. start() creates and prepares a MediaRecorder, then checks
 * that the microphone is unmuted and permission is granted. It then starts recording and runs a
 * check every 500 ms that stops the recording once the cap passes. stop() keeps recordings of at
 * least one second and passes on their path and length; shorter ones are deleted and reported as
 * an error. cancel() deletes the file and reports a discard, and the error, stop and cancel paths
 * all end in release().
 */
package cn.callalin.android.voyager.lib.framework.audio.record;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.PermissionUtils;
import cn.callalin.android.core.utils.ToastUtils;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {

    /**
     * Limit of 60000 ms, enforced by checkProgress.
     */
    private static final long MAX_DURATION = 60 * 1000L;

    private final RecorderCallback callback;
    private MediaRecorder recorder;

    private File outputFile;
    private volatile boolean recording;
    private long startTime, stopTime;
    /**
     * Incremented on each successful start so progress timers from an earlier session can
     * recognise they are stale.
     */
    private int generation;

    public AudioRecorder(File outputFile, RecorderCallback callback) {
        if (outputFile == null) {
            outputFile = new AudioFileFactory().createOutputFile();
        }
        this.outputFile = outputFile;
        this.callback = callback;
        this.recording = false;
        // Deletes any existing file so a new recording never appends to old content.
        if (outputFile.exists()) {
            outputFile.delete();
        }
    }

    private void configure() {
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 60000 + 3000 = 63000 ms, so the recorder's own cap lies past the 60 s check that stops
        // recording first.
        recorder.setMaxDuration((int) MAX_DURATION + 3000);
        try {
            outputFile.createNewFile();
            recorder.setOutputFile(outputFile.getAbsolutePath());
        } catch (Exception e) {
            // Wrapped as IllegalStateException so start() turns it into an onError callback.
            throw new IllegalStateException(e.getLocalizedMessage(), e);
        }
    }

    private void handleError(Throwable throwable) {
        if (callback != null) {
            callback.onError(throwable.getLocalizedMessage());
        }
        release();
    }

    private void prepareRecorder() throws IllegalStateException, IOException, SecurityException {
        recorder = new MediaRecorder();
        configure();
        recorder.prepare();

        AudioManager audioManager = (AudioManager) CallalinConfig.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Checked after prepare(), so a muted microphone or missing permission aborts with a
        // SecurityException that start() reports and releases.
        if (audioManager.isMicrophoneMute() ||
                !PermissionUtils.hasPermission(Manifest.permission.RECORD_AUDIO)) {
            throw new SecurityException("您还没有授权录音哦~");
        }
    }

    public boolean start() {
        try {
            // A call while already recording does nothing and still returns true.
            if (!recording) {
                prepareRecorder();
                recorder.start();
                recording = true;
                generation++;
                startTime = System.currentTimeMillis();
                if (callback != null) {
                    callback.onStart(recorder);
                }
                checkProgress();
            }
            return true;
        } catch (Exception throwable) {
            handleError(throwable);
        }
        return false;
    }

    private void checkProgress() {
        if (!recording || callback == null || recorder == null) {
            return;
        }
        long value = System.currentTimeMillis() - startTime;
        // For example, 60 500 ms elapsed exceeds 60000, so the recording is stopped; at 30 000 ms,
        // onProgress reports 30000 of 60000.
        if (value > MAX_DURATION) {
            stop();
        } else {
            callback.onProgress(recorder, MAX_DURATION, value);
            final int current = generation;
            ToastUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A timer created as generation 1 is dropped if stop and start have since
                    // moved the counter to 2.
                    if (current == generation) {
                        checkProgress();
                    }
                }
            }, 500);
        }
    }

    public String stop() {
        try {
            // Nothing is recording, so this only frees resources and returns the path, whether or
            // not the file holds audio.
            if ((!recording)) {
                release();
                return outputFile.getAbsolutePath();
            }
            stopTime = System.currentTimeMillis();
            recording = false;
            if (recorder != null) {
                recorder.stop();
            }
            long value = (stopTime - startTime);
            // Under one second, the file is deleted, onError fires and null is returned.
            if (value < 1000) {
                if (outputFile != null) {
                    outputFile.delete();
                }
                handleError(new RuntimeException("录音不能短于1秒"));
            } else {
                AudioRecordResult result = new AudioRecordResult();
                result.duration = value;
                result.filePath = outputFile.getAbsolutePath();
                if (callback != null) {
                    callback.onFinish(result);
                }
                release();
                return outputFile.getAbsolutePath();
            }
        } catch (Exception e) {
            // If stopping fails within the first second, the attempt counts as a discard rather
            // than an error.
            long value = System.currentTimeMillis() - startTime;
            if (value < 1000) {
                release();
                outputFile.delete();
                if (callback != null) {
                    callback.onDiscard();
                }
            } else {
                handleError(e);
            }
        }
        return null;
    }

    public void cancel() {
        try {
            if (!recording) {
                release();
            } else {
                // A failing stop is ignored here, because the recording is being thrown away
                // anyway.
                if (recorder != null && recording) {
                    try {
                        recorder.stop();
                    } catch (Exception e) {
                    }
                }
                recording = false;
                release();
                outputFile.delete();
                if (callback != null) {
                    callback.onDiscard();
                }
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public void release() {
        if (recorder == null) {
            return;
        }
        // Clearing recording ends the progress loop at its next check.
        recording = false;
        try {
            recorder.release();
        } catch (Throwable e) {
        }
        recorder = null;
    }
}
