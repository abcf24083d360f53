package cn.callalin.android.core.webview.helper;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.LogUtils;

import java.io.File;

/** Records the voice a page asks for (AAC into the cache), reporting the volume while it runs. */
public class RecordHelper {

    public interface StartCallback {
        void onStart(boolean status);
    }

    public interface VolumeCallback {
        void onVolume(double average, double peak);
    }

    public interface StopCallback {
        void onStop(boolean success, String path, int maxAmplitude, long recordTime);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private File file;
    private long startTime;
    private int maxAmplitude;
    private Runnable volumeTask;

    public synchronized void start(StartCallback startCallback, final VolumeCallback volumeCallback) {
        reset(null);
        try {
            file = new File(CallalinConfig.getContext().getCacheDir(), "record_" + System.currentTimeMillis() + ".aac");
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
            maxAmplitude = 0;
            startCallback.onStart(true);
        } catch (Exception e) {
            LogUtils.debug("RecordHelper", e);
            reset(null);
            startCallback.onStart(false);
            return;
        }
        volumeTask = new Runnable() {
            @Override
            public void run() {
                MediaRecorder current = recorder;
                if (current == null) {
                    return;
                }
                int amplitude = current.getMaxAmplitude();
                maxAmplitude = Math.max(maxAmplitude, amplitude);
                volumeCallback.onVolume(amplitude, maxAmplitude);
                handler.postDelayed(this, 200);
            }
        };
        handler.postDelayed(volumeTask, 200);
    }

    public synchronized void stop(StopCallback callback) {
        if (recorder == null) {
            callback.onStop(false, null, 0, 0);
            return;
        }
        boolean success = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            success = false;
        }
        long time = System.currentTimeMillis() - startTime;
        String path = file.getAbsolutePath();
        int amplitude = maxAmplitude;
        release();
        callback.onStop(success, path, amplitude, time);
    }

    /** Drops a recording in progress; its file is deleted. callback may be null. */
    public synchronized void reset(StopCallback callback) {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException ignored) {
                // Stopping right after starting throws; the file is dropped anyway.
            }
            release();
            if (file != null) {
                file.delete();
            }
            if (callback != null) {
                callback.onStop(false, null, 0, 0);
            }
        }
    }

    private void release() {
        if (volumeTask != null) {
            handler.removeCallbacks(volumeTask);
            volumeTask = null;
        }
        recorder.release();
        recorder = null;
    }
}
