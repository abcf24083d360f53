/*
 * Holds the options for one video player, filled through Builder, which starts from defaults and
 * copies its fields into a new PlayerConfig on build. VideoPresenter reads playlist, resizeMode,
 * fullscreenResizeMode, useController, autoPlay and clipped from it when it creates and prepares
 * the player. A static disabled flag, shared by the whole process, is combined with the mobile
 * network state in isEnabled.
 */
package cn.callalin.android.voyager.lib.framework.media.video.play.core;

import cn.callalin.android.core.utils.NetworkUtils;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import java.io.Serializable;
import java.util.List;

/**
 * 播放器配置参数
 */
public class PlayerConfig {
    /**
     * Static, so one call to disable affects every config; nothing here clears it, so isEnabled
     * stays false for the rest of the process.
     */
    private static boolean disabled = false;

    /**
     * 禁用视频组件
     */
    public static void disable() {
        disabled = true;
    }

    /**
     * 是否轮询
     */
    public boolean repeat;
    /**
     * 是否显示ControllerView
     */
    public boolean useController;
    /**
     * 播放列表
     */
    public List<PlayerItem> playlist;
    /**
     * 是否保持屏幕常量
     * 默认不保持
     */
    public boolean keepScreenOn;
    /**
     * 自动播放
     */
    public boolean autoPlay;
    public boolean allowSeek;
    /**
     * 是否裁剪视频
     */
    public boolean clipped;
    /**
     * 是否静音
     */
    public boolean muted;
    public String title;
    /**
     * 通常视频封面
     */
    public String coverUrl;
    /**
     * AspectRatioFrameLayout resize mode used inline; VideoPresenter applies it at player creation
     * and when setFullscreen(false) is called, and swaps in fullscreenResizeMode for
     * setFullscreen(true).
     */
    public int resizeMode;
    public int fullscreenResizeMode;

    /**
     * True only when NetworkUtils reports a mobile connection and disable has not been called;
     * with no mobile connection the result is false.
     */
    public static boolean isEnabled() {
        return NetworkUtils.isMobileConnected() && !disabled;
    }

    /**
     * One playable entry; VideoPresenter plays only the uri of the first item and skips preparing
     * the source when StringUtils.isEmpty reports that uri empty.
     */
    public static class PlayerItem implements Serializable {
        public String uri;
        public String desc;

        public PlayerItem(String uri, String desc) {
            this.uri = uri;
            this.desc = desc;
        }
    }

    public static class Builder {
        private boolean repeat;
        private boolean useController;
        private int fullscreenResizeMode;

        private List<PlayerItem> playlist;
        private String coverUrl;
        private String title;
        private boolean clipped;
        private boolean allowSeek;
        private boolean autoPlay;
        private boolean keepScreenOn;
        private boolean muted;
        private int resizeMode;

        /**
         * The playlist needs at least one item, because VideoPresenter.prepare reads element 0
         * without a size check and an empty list throws there.
         */
        public Builder(List<PlayerItem> playlist) {
            this.playlist = playlist;
            this.useController = true;
            this.muted = false;
            this.keepScreenOn = false;
            this.allowSeek = false;
            this.clipped = false;
            this.autoPlay = false;
            this.fullscreenResizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT;
            this.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH;
        }

        public Builder useController(boolean useController) {
            this.useController = useController;
            return this;
        }

        public Builder clipped(boolean clipped) {
            this.clipped = clipped;
            return this;
        }

        public Builder autoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }

        public Builder fullscreenResizeMode(int fullscreenResizeMode) {
            this.fullscreenResizeMode = fullscreenResizeMode;
            return this;
        }

        public Builder resizeMode(int resizeMode) {
            this.resizeMode = resizeMode;
            return this;
        }

        /**
         * Each call makes a new PlayerConfig, but the playlist is shared by reference, so later
         * changes to that list show in every config built from this builder.
         */
        public PlayerConfig build() {
            PlayerConfig config = new PlayerConfig();
            config.title = this.title;
            config.allowSeek = this.allowSeek;
            config.coverUrl = this.coverUrl;
            config.muted = this.muted;
            config.keepScreenOn = this.keepScreenOn;
            config.useController = this.useController;
            config.playlist = this.playlist;
            config.clipped = this.clipped;
            config.autoPlay = this.autoPlay;
            config.repeat = this.repeat;
            config.fullscreenResizeMode = this.fullscreenResizeMode;
            config.resizeMode = this.resizeMode;
            return config;
        }
    }
}
