/*
 * Plays one audio source through an Android MediaPlayer and reports its lifecycle to a
 * PlayerCallback. start() builds a fresh player and prepares it asynchronously. The prepared
 * listener then starts playback, fires onPrepared and begins a progress loop that polls the
 * position every 32 ms while the player stays prepared. pause(), stop() and completion all act on
 * the same player field. release() tears that player down and resets every cached value, so the
 * next start() prepares from scratch. Preparation or playback errors reach onError as a message,
 * and the player is then released.
 */
package cn.callalin.android.voyager.lib.framework.audio.player;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;

public class AudioPlayer implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    private String path;
    private final PlayerCallback callback;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private int seekPosition;
    /**
     * Pending volumes that onPrepared applies once, and only when both are above zero; zero means
     * none is pending.
     */
    private float leftVolume, rightVolume;
    /**
     * Cached for the progress loop; -1 means not read yet, so reportProgress fetches the duration
     * again.
     */
    private int duration, lastPosition;

    public AudioPlayer(String path, PlayerCallback callback) {
        if (StringUtils.isEmpty(path)) {
            throw new NullPointerException("播放地址不能为空");
        }
        this.path = path;
        this.callback = callback;
        this.seekPosition = 0;
        this.leftVolume = 0f;
        this.rightVolume = 0f;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * Requires that any earlier player was released first, because this overwrites mediaPlayer.
     */
    private void prepare() throws Exception {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        if (path.startsWith("/android_asset/")) {
            // For example, "/android_asset/sounds/a.mp3" becomes "sounds/a.mp3", which is opened
            // from the app assets.
            String assetPath = path.substring("/android_asset/".length());
            AssetFileDescriptor assetFileDescriptor = CallalinConfig.getContext().getAssets().openFd(assetPath);
            try {
                mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            } finally {
                // The descriptor is closed once setDataSource has taken it, even if that call
                // throws.
                assetFileDescriptor.close();
            }
        } else {
            // Any other path, such as a file path or URL, is passed to MediaPlayer unchanged.
            mediaPlayer.setDataSource(path);
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                long duration = mp.getDuration();
                AudioPlayer.this.prepared = true;
                try {
                    // The pending seek and volume are consumed here and cleared, so they apply to
                    // this preparation only.
                    if (seekPosition > 0) {
                        mp.seekTo(seekPosition);
                        seekPosition = 0;
                    }
                    if (leftVolume > 0 && rightVolume > 0) {
                        mp.setVolume(leftVolume, rightVolume);
                        leftVolume = 0f;
                        rightVolume = 0f;
                    }
                    mp.start();
                    if (callback != null) {
                        callback.onPrepared(mp, duration);
                    }
                    // Resetting to -1 makes the first report fetch the duration and accept any
                    // position.
                    lastPosition = -1;
                    AudioPlayer.this.duration = -1;
                    reportProgress();
                } catch (Throwable e) {
                    handleError(e);
                }
            }
        });
        // Returns at once; playback begins only in onPrepared, and failures arrive through
        // onError.
        mediaPlayer.prepareAsync();
    }

    /**
     * Stops on its own once release() clears prepared, because the next scheduled call returns
     * here.
     */
    private void reportProgress() {
        if (!prepared || callback == null || mediaPlayer == null) {
            return;
        }
        if (duration < 0) {
            duration = getDuration();
        }
        int currentPosition = getCurrentPosition();
        // A position below the last one reported is skipped. For example, with last 5000 and
        // current 4000, nothing is sent until playback passes 5000 again. Nothing is sent while
        // the duration is unknown (0).
        if (currentPosition >= lastPosition && duration > 0) {
            lastPosition = currentPosition;
            callback.onProgress(mediaPlayer, duration, currentPosition);
        }
        // Reschedules itself every 32 ms through ToastUtils, removing this runnable before running
        // the next report.
        ToastUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtils.removeCallbacks(this);
                reportProgress();
            }
        }, 32);
    }

    private void handleError(Throwable throwable) {
        if (callback != null) {
            callback.onError(throwable.getLocalizedMessage());
        }
        release();
    }

    /**
     * Resumes a prepared, paused player. Otherwise it discards any half-prepared player, so a
     * second call before preparation finishes starts over.
     */
    public void start() {
        if (prepared && mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                return;
            }
            mediaPlayer.start();
        } else {
            try {
                release();
                prepare();
            } catch (Exception e) {
                handleError(e);
            }
        }
    }

    public void stop() {
        if (mediaPlayer == null) {
            return;
        }
        release();
        if (callback != null) {
            callback.onStop();
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            if (callback != null) {
                callback.onPause(mediaPlayer);
            }
        }
    }

    /**
     * Errors from stop() and release() are swallowed so the fields below are always reset.
     */
    public void release() {
        if (mediaPlayer == null) {
            return;
        }
        try {
            if (isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (Throwable e) {
        }
        try {
            mediaPlayer.release();
        } catch (Throwable e) {
        }
        prepared = false;
        mediaPlayer = null;
        seekPosition = 0;
        leftVolume = 0f;
        rightVolume = 0f;
        lastPosition = -1;
        duration = -1;
    }

    public boolean isPlaying() {
        // prepared is true only while mediaPlayer is set, so the short circuit avoids a null
        // dereference after release.
        return prepared && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // A finished playback is reported as onStop and releases the player.
        stop();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        handleError(new RuntimeException("播放失败，请重试~"));
        // Returning false leaves the error marked as unhandled for MediaPlayer.
        return false;
    }
}
