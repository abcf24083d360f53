/*
 * Keeps the app running while any caller holds a tag. The first startKeepAlive after an idle state
 * sets up a foreground listener, a screen receiver and a partial wake lock, and the last
 * stopKeepAlive removes them and frees the player. While set up, moving to the background starts a
 * looping silent player and returning to the foreground pauses it. Screen off launches the lock
 * screen and screen on finishes it. All of this state lives in one eagerly created instance.
 */
package cn.callalin.android.voyager.lib.business.keepalive.wake;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.PowerManager;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.business.keepalive.receive.ScreenReceiver;
import cn.callalin.android.voyager.lib.framework.route.ForegroundTracker;

import java.util.HashSet;
import java.util.Set;

public class KeepAliveManager {

    private static KeepAliveManager instance = new KeepAliveManager();
    private PowerManager.WakeLock wakeLock;
    /**
     * Set of active callers; duplicates collapse, so one stop undoes any number of starts with the
     * same tag.
     */
    private Set<String> tags = new HashSet<>();
    private ScreenReceiver screenReceiver;
    private MediaPlayer mediaPlayer;

    /**
     * Registered only between the first start and the last stop; it pauses the player instead of
     * releasing it, so the next background entry reuses it.
     */
    private ForegroundTracker.ForegroundListener screenListener = new ForegroundTracker.ForegroundListener() {
        @Override
        public void onEnterForeground() {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        }

        @Override
        public void onEnterBackground() {
            startSilentPlayer();
        }
    };

    private KeepAliveManager() {
    }

    public static KeepAliveManager getInstance() {
        return instance;
    }

    public void startKeepAlive(String tag) {
        // The tag is added on every call, but setup runs only when no receiver exists, that is on
        // the first start or after a full stop.
        tags.add(tag);
        if (screenReceiver == null) {
            ForegroundTracker.getInstance().addListener(screenListener);
            screenReceiver = new ScreenReceiver(CallalinConfig.getContext());
            screenReceiver.register(new ScreenReceiver.ScreenStateListener() {
                @Override
                public void onScreenOn() {
                    LockScreenManager.getInstance().finishLockScreen();
                }

                @Override
                public void onScreenOff() {
                    LockScreenManager.getInstance().startLockScreen();
                }

                @Override
                public void onUserPresent() {

                }
            });

            // The wake lock is not reference counted, so the single release in stopKeepAlive frees
            // it however often it was acquired; it is acquired with no timeout.
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) CallalinConfig.getContext().getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "voy:record");
                    if (wakeLock != null) {
                        wakeLock.setReferenceCounted(false);
                        wakeLock.acquire();
                    }
                }
            }
        }
    }

    public void stopKeepAlive(String tag) {
        // Removing an unknown tag does nothing by itself; teardown runs only once the set is
        // empty. For example, start(a), start(b), stop(a) keeps everything running and stop(b)
        // tears it down, and a stop while already idle reruns the null-guarded teardown.
        tags.remove(tag);
        if (tags.size() == 0) {
            if (screenReceiver != null) {
                screenReceiver.unregister();
                screenReceiver = null;
            }
            ForegroundTracker.getInstance().removeListener(screenListener);
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * The player is created lazily on the first background entry and kept until the last stop;
     * MediaPlayer.create can return null, in which case nothing plays.
     */
    private void startSilentPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(CallalinConfig.getContext(), R.raw.unsilent);
            if(mediaPlayer != null) {
                // Plays at zero volume on both channels, loops, and holds its own partial wake
                // lock while playing.
                mediaPlayer.setVolume(0f, 0f);
                mediaPlayer.setWakeMode(CallalinConfig.getContext(), PowerManager.PARTIAL_WAKE_LOCK);
                mediaPlayer.setLooping(true);
            }
        }

        // Starting only when the player is not already playing makes repeated background entries
        // harmless.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }
}
