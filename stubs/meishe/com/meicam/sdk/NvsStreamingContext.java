/*
 * Stand-in for the Meishe video SDK (com.meicam.sdk), which is not served: a rendering engine, kept
 * as a plain stand-in that lets the app run. Timelines, tracks and clips hold what the app puts in;
 * nothing is decoded, rendered or encoded.
 */
package com.meicam.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The engine: makes timelines, and "plays", seeks and stops them (the position moves only by
 * seeking and playing from a point; no frames are produced). Compiling writes the output file as
 * the files of the timeline's video clips one after another, in timeline order (nothing is decoded
 * or encoded), and reports progress and then completion (or failure) on the main thread.
 */
public class NvsStreamingContext {
    public static final int STREAMING_ENGINE_STATE_STOPPED = 0;
    public static final int STREAMING_ENGINE_STATE_PLAYBACK = 3;
    public static final int STREAMING_ENGINE_STATE_SEEKING = 4;
    public static final int STREAMING_ENGINE_STATE_COMPILE = 5;
    public static final int VIDEO_PREVIEW_SIZEMODE_FULLSIZE = 0;
    public static final int VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE = 1;

    public interface PlaybackCallback {
        void onPlaybackPreloadingCompletion(NvsTimeline timeline);

        void onPlaybackStopped(NvsTimeline timeline);

        void onPlaybackEOF(NvsTimeline timeline);
    }

    public interface PlaybackCallback2 {
        void onPlaybackTimelinePosition(NvsTimeline timeline, long position);
    }

    public interface StreamingEngineCallback {
        void onStreamingEngineStateChanged(int state);

        default void onFirstVideoFramePresented(NvsTimeline timeline) {
        }
    }

    public interface CompileCallback {
        void onCompileProgress(NvsTimeline timeline, int progress);

        void onCompileFinished(NvsTimeline timeline);

        void onCompileFailed(NvsTimeline timeline);
    }

    private static NvsStreamingContext instance;
    /** The app's context: "assets:/" paths are read from its assets. */
    static Context appContext;

    private final NvsAssetPackageManager assetPackageManager = new NvsAssetPackageManager();
    private PlaybackCallback playbackCallback;
    private PlaybackCallback2 playbackCallback2;
    private StreamingEngineCallback streamingEngineCallback;
    private CompileCallback compileCallback;
    private int streamingEngineState = STREAMING_ENGINE_STATE_STOPPED;
    private NvsTimeline currentTimeline;
    private long currentPosition;
    private int customCompileVideoHeight;
    private NvsLiveWindow liveWindow;

    public static synchronized NvsStreamingContext init(Context context, String licenseFilePath, int flags) {
        if (instance == null) {
            appContext = context.getApplicationContext();
            instance = new NvsStreamingContext();
        }
        return instance;
    }

    public static synchronized NvsStreamingContext getInstance() {
        return instance;
    }

    public NvsAssetPackageManager getAssetPackageManager() {
        return assetPackageManager;
    }

    public NvsTimeline createTimeline(NvsVideoResolution videoRes, NvsRational videoFps, NvsAudioResolution audioRes) {
        if (videoRes == null || videoFps == null || audioRes == null) {
            return null;
        }
        return new NvsTimeline(videoRes, videoFps, audioRes);
    }

    public boolean connectTimelineWithLiveWindow(NvsTimeline timeline, NvsLiveWindow liveWindow) {
        if (timeline == null || liveWindow == null) {
            return false;
        }
        this.liveWindow = liveWindow;
        currentTimeline = timeline;
        return true;
    }

    /** Lets the timeline go; the live window no longer shows it. */
    public boolean removeTimeline(NvsTimeline timeline) {
        if (timeline == null) {
            return false;
        }
        if (timeline == currentTimeline) {
            currentTimeline = null;
        }
        return true;
    }

    public void setPlaybackCallback(PlaybackCallback callback) {
        playbackCallback = callback;
    }

    public void setPlaybackCallback2(PlaybackCallback2 callback) {
        playbackCallback2 = callback;
    }

    public void setStreamingEngineCallback(StreamingEngineCallback callback) {
        streamingEngineCallback = callback;
    }

    public void setCompileCallback(CompileCallback callback) {
        compileCallback = callback;
    }

    public int getStreamingEngineState() {
        return streamingEngineState;
    }

    public long getTimelineCurrentPosition(NvsTimeline timeline) {
        return timeline == currentTimeline ? currentPosition : 0;
    }

    public boolean seekTimeline(NvsTimeline timeline, long timestamp, int videoSizeMode, int flags) {
        if (timeline == null || timestamp < 0 || timestamp > timeline.getDuration()) {
            return false;
        }
        currentTimeline = timeline;
        currentPosition = timestamp;
        if (streamingEngineState != STREAMING_ENGINE_STATE_STOPPED) {
            changeState(STREAMING_ENGINE_STATE_STOPPED);
        }
        if (playbackCallback2 != null) {
            playbackCallback2.onPlaybackTimelinePosition(timeline, timestamp);
        }
        return true;
    }

    public boolean playbackTimeline(NvsTimeline timeline, long startTime, long endTime, int videoSizeMode, boolean preload, int flags) {
        if (timeline == null || startTime < 0 || startTime > timeline.getDuration()) {
            return false;
        }
        currentTimeline = timeline;
        currentPosition = startTime;
        changeState(STREAMING_ENGINE_STATE_PLAYBACK);
        if (playbackCallback2 != null) {
            playbackCallback2.onPlaybackTimelinePosition(timeline, startTime);
        }
        return true;
    }

    public void stop() {
        if (streamingEngineState == STREAMING_ENGINE_STATE_STOPPED) {
            return;
        }
        changeState(STREAMING_ENGINE_STATE_STOPPED);
        if (playbackCallback != null) {
            playbackCallback.onPlaybackStopped(currentTimeline);
        }
    }

    public void setCustomCompileVideoHeight(int height) {
        customCompileVideoHeight = height;
    }

    public int getCustomCompileVideoHeight() {
        return customCompileVideoHeight;
    }

    public boolean compileTimeline(NvsTimeline timeline, long startTime, long endTime, String outputFilePath,
                                   int videoResolutionGrade, int videoBitrateGrade, int flags) {
        if (timeline == null || outputFilePath == null || startTime >= endTime) {
            return false;
        }
        CompileCallback callback = compileCallback;
        Handler main = new Handler(Looper.getMainLooper());
        try (OutputStream out = new FileOutputStream(outputFilePath)) {
            for (int t = 0; t < timeline.videoTrackCount(); t++) {
                NvsVideoTrack track = timeline.getVideoTrackByIndex(t);
                for (int i = 0; i < track.getClipCount(); i++) {
                    String path = track.getClipByIndex(i).getFilePath();
                    try (InputStream in = path.startsWith("assets:/") ? appContext.getAssets().open(path.substring(8)) : new FileInputStream(path)) {
                        in.transferTo(out);
                    }
                    int progress = 100 * (i + 1) / track.getClipCount();
                    main.post(() -> callback.onCompileProgress(timeline, progress));
                }
            }
            main.post(() -> callback.onCompileFinished(timeline));
        } catch (IOException e) {
            main.post(() -> callback.onCompileFailed(timeline));
        }
        return true;
    }

    private void changeState(int state) {
        streamingEngineState = state;
        if (streamingEngineCallback != null) {
            streamingEngineCallback.onStreamingEngineStateChanged(state);
        }
    }
}
