/*
 * Drives list video playback without holding a player. Each command builds a VideoMessage and
 * broadcasts it through CallalinConfig's broadcast manager under one fixed action. The last URL
 * given to play or setVideoUrl is stamped on every later pause, resume, destroy and fullscreen
 * message. If neither has been called, those messages carry a null URL.
 */
package cn.callalin.android.voyager.lib.business.moment.video.helper;

import android.app.Activity;
import android.content.Intent;

import cn.callalin.android.core.config.CallalinConfig;

import java.io.Serializable;

public class ListPlayerManager {

    private Activity activity;
    private String videoUrl = null;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void play(String videoUrl, int location, boolean playWhenReady) {
        // Remembered so that later commands address the same video.
        this.videoUrl = videoUrl;

        VideoMessage msg = new VideoMessage();
        msg.action = VideoMessage.ACTION_START;
        msg.videoUrl = videoUrl;
        msg.location = location;
        msg.playWhenReady = playWhenReady;
        sendMessage(msg);
    }

    public void pause() {
        VideoMessage msg = new VideoMessage();
        msg.action = VideoMessage.ACTION_PAUSE;
        msg.videoUrl = videoUrl;
        sendMessage(msg);
    }

    public void resume() {
        VideoMessage msg = new VideoMessage();
        msg.action = VideoMessage.ACTION_RESUME;
        msg.videoUrl = videoUrl;
        // Matches the field default, but is set anyway so that resume always asks to play.
        msg.playWhenReady = true;
        sendMessage(msg);
    }

    public void destroy() {
        VideoMessage msg = new VideoMessage();
        msg.action = VideoMessage.ACTION_DESTROY;
        msg.videoUrl = videoUrl;
        sendMessage(msg);
    }

    public void setFullscreen(boolean fullscreen) {
        VideoMessage msg = new VideoMessage();
        msg.action = VideoMessage.ACTION_FULLSCREEN;
        msg.fullscreen = fullscreen;
        msg.videoUrl = videoUrl;
        sendMessage(msg);
    }

    // Broadcasts the message; the sign lets receivers tell which activity sent it
    private void sendMessage(VideoMessage msg) {
        Intent intent = new Intent();
        intent.setAction("cn.callalin.android.voyager.start_play_item_video");
        intent.putExtra("key_video", msg);
        // Without an activity, the sign extra is left off entirely rather than sent as 0.
        if (activity != null) {
            intent.putExtra("key_sign", activity.hashCode());
        }

        CallalinConfig.getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Serializable so it can travel as the key_video Intent extra. A pause or destroy message
     * keeps the defaults of location 0 and playWhenReady true.
     */
    public static class VideoMessage implements Serializable {
        public static final int ACTION_START = 1;
        public static final int ACTION_RESUME = 2;
        public static final int ACTION_PAUSE = 3;
        public static final int ACTION_DESTROY = 4;
        public static final int ACTION_FULLSCREEN = 5;

        public String videoUrl;
        public int location = 0;
        public boolean playWhenReady = true;
        public int action;
        public boolean fullscreen;
    }
}
