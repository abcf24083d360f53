/*
 * Drives one SimpleExoPlayer for a PlayerView using a PlayerConfig: prepare creates the player
 * lazily, applies the config, restores any saved window and position, and loads the first playlist
 * uri, cached when it is a network URL and looped when clipped. As the player's event listener it
 * caches the playback state, maps it onto PlayerCallback and refreshes the ProgressController.
 * suspend saves the position and releases the player so a later resume or play recreates it at
 * that spot, while release alone drops the player without saving; player errors either save or
 * clear the position for the next prepare.
 */
package cn.callalin.android.voyager.lib.framework.media.video.play.core;

import android.content.Context;
import android.net.Uri;

import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.util.UriUtils;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.util.Util;

/**
 * 视频播放presenter，负责调度
 */
public class VideoPresenter implements Player.EventListener {

    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    private final PlayerView playerView;
    private final Context context;
    private final PlayerConfig config;

    /**
     * Null before the first prepare and after release; every public method that touches it checks
     * for null first.
     */
    private SimpleExoPlayer player;
    /**
     * Written by savePosition and read by prepare; a savedWindowIndex of -1 means nothing is saved
     * and prepare loads from the default position.
     */
    private long savedPosition;
    private int savedWindowIndex;
    /**
     * Set on a player error and cleared by prepare; while set, each position discontinuity saves
     * the position again so the next prepare resumes there.
     */
    private boolean pendingRestore;
    /**
     * Last state passed to onPlayerStateChanged; isPlaying reads this instead of asking the
     * player.
     */
    private int playbackState;
    private PlayerCallback callback;
    private ProgressController progressController;
    private ProgressController.ProgressListener progressListener;

    public VideoPresenter(PlayerConfig config, PlayerView playerView, Context context) {
        this.config = config;
        this.playerView = playerView;
        this.context = context;

        resetPosition();
        pendingRestore = false;
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public void setProgressListener(ProgressController.ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * With an existing player this forces playWhenReady true and then prepares the source again,
     * from the saved position if any, otherwise from the default position; with no player, prepare
     * creates one whose playWhenReady comes from config.autoPlay.
     */
    public void play() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }

        prepare();
    }

    /**
     * Unlike play, an existing player just continues where it is without reloading the source.
     */
    public void resume() {
        if (player == null) {
            prepare();
        } else {
            player.setPlayWhenReady(true);
        }
    }

    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    private void prepare() {
        pendingRestore = false;
        if (player == null) {
            AdaptiveTrackSelection.Factory trackSelectorFactory =
                    new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectorFactory);

            player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
            player.addListener(this);

            playerView.setPlayer(player);
            playerView.setResizeMode(config.resizeMode);
            playerView.setUseController(config.useController);
            player.setPlayWhenReady(config.autoPlay);

            // The controller is built only here and only once per player, so a progress listener
            // set after the first prepare is used only after release and a new prepare.
            if (progressListener != null && progressController == null) {
                progressController = new ProgressController(playerView, player, progressListener);
            }
        }

        // -1 表示没有保存的播放位置
        boolean haveStartPosition = savedWindowIndex != -1;
        if (haveStartPosition) {
            // The seek positions the source about to be prepared; resetPosition is then false so
            // prepare keeps this seek rather than jumping to the default position.
            player.seekTo(savedWindowIndex, savedPosition);
        }
        boolean resetPosition = !haveStartPosition;

        // Only the first item is played; an empty playlist throws here, and an empty uri leaves
        // the player created but with no source.
        if (!StringUtils.isEmpty(config.playlist.get(0).uri)) {
            String uriString = config.playlist.get(0).uri;
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context,
                    Util.getUserAgent(context, "voyager"),
                    bandwidthMeter);

            // Network URLs read through the shared VideoCache; any other URI goes straight to the
            // default data source.
            DataSource.Factory mediaDataSourceFactory = UriUtils.isNetworkUrl(uriString) ? wrapWithCache(dataSourceFactory) : dataSourceFactory;

            MediaSource mediaSource = new ExtractorMediaSource.Factory(mediaDataSourceFactory)
                    .createMediaSource(Uri.parse(uriString));

            // Wrapping repeats the source without end.
            if (config.clipped) {
                mediaSource = new LoopingMediaSource(mediaSource);
            }

            player.prepare(mediaSource, resetPosition, false);
        }
    }

    private DataSource.Factory wrapWithCache(DataSource.Factory dataSourceFactory) {
        // Each created data source reads from and writes to VideoCache's cache, fetching missing
        // data from a fresh source of the wrapped factory.
        return () -> new CacheDataSource(VideoCache.INSTANCE.getCache(), dataSourceFactory.createDataSource());
    }

    public void setFullscreen(boolean isFullscreen) {
        if (playerView != null) {
            if (isFullscreen) {
                playerView.setResizeMode(config.fullscreenResizeMode);
            } else {
                playerView.setResizeMode(config.resizeMode);
            }
        }
    }

    /**
     * True only when a player exists, is set to play, and the last reported state is READY;
     * buffering or paused counts as not playing.
     */
    public boolean isPlaying() {
        return player != null && player.getPlayWhenReady() && playbackState == Player.STATE_READY;
    }

    /**
     * Polling stops first, and this listener is removed before release so the player sends it no
     * further events; the saved position is left as it was.
     */
    public void release() {
        if (player != null) {
            if (progressController != null) {
                progressController.stop();
                progressController = null;
            }

            player.removeListener(this);
            player.release();
            player = null;
        }
    }

    /**
     * Saves first because savePosition reads from the player, which release sets to null.
     */
    public void suspend() {
        if (player != null) {
            savePosition();
            release();
        }
    }

    private void savePosition() {
        savedWindowIndex = player.getCurrentWindowIndex();
        long position = player.getCurrentPosition();
        // Negative positions are clamped to 0.
        savedPosition = Math.max(0, position);
    }

    public void resetPosition() {
        savedWindowIndex = -1;
        // Only the -1 index is checked as the no-saved-position marker; prepare never uses this
        // position while the index is -1.
        savedPosition = -9223372036854775807L;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        LogUtils.error("VideoPresenter", "onTimelineChanged");
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        LogUtils.error("VideoPresenter", "onTracksChanged");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        LogUtils.error("VideoPresenter", "onLoadingChanged, isLoading=" + isLoading);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Stored before the callbacks run so isPlaying already reflects the new state inside them.
        this.playbackState = playbackState;

        LogUtils.error("VideoPresenter", "playWhenReady = " + playWhenReady + " , playbackState = " + playbackState + ", 总时长=" + player.getDuration() + " , cpos=" + player.getContentPosition() + ", pos=" + player.getCurrentPosition());

        if (callback != null)
            switch (playbackState) {
                case Player.STATE_IDLE:
                    callback.onIdle();
                    break;
                case Player.STATE_BUFFERING:
                    callback.onBuffering();
                    break;
                // READY is reported as playing or paused depending on playWhenReady.
                case Player.STATE_READY: {
                    if (playWhenReady) {
                        callback.onPlaying();
                    } else {
                        callback.onPaused();
                    }
                    break;
                }
                case Player.STATE_ENDED:
                    callback.onEnded();
                    break;
            }

        // Refreshing on each state change restarts polling after buffering or a pause and lets it
        // stop on idle or ended.
        if (progressController != null) {
            progressController.updateProgress();
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (callback != null) {
            callback.onError(error);
        }

        pendingRestore = true;
        // After falling behind a live window the old position is cleared and the source is
        // reloaded at once from the default position; any other error only records the position
        // for a later resume or play.
        if (isBehindLiveWindow(error)) {
            resetPosition();
            prepare();
        } else {
            savePosition();
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        if (pendingRestore) {
            savePosition();
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

    /**
     * Walks the whole cause chain of a source error, so a BehindLiveWindowException wrapped at any
     * depth counts.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }
}
