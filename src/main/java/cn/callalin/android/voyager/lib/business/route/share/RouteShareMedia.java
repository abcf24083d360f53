/*
 * Picks one of three fixed relative paths at random, from either the trace list or the video list.
 * Both methods are static, so callers need not go through the singleton instance.
 */
package cn.callalin.android.voyager.lib.business.route.share;

import java.util.Random;

import org.jetbrains.annotations.NotNull;

public final class RouteShareMedia {

    public static final RouteShareMedia instance = new RouteShareMedia();

    private RouteShareMedia() {
    }

    private static final String[] tracePaths = new String[]{
            "trace/trace1.aac",
            "trace/trace2.aac",
            "trace/trace3.aac"
    };

    @NotNull
    public static final String randomTracePath() {
        // nextInt(3) yields 0, 1 or 2 with equal odds, and a new Random is created on each call.
        return tracePaths[new Random().nextInt(tracePaths.length)];
    }

    private static final String[] videoPaths = new String[]{
            "video/video1.aac",
            "video/video2.aac",
            "video/video3.aac"
    };

    @NotNull
    public static final String randomVideoPath() {
        return videoPaths[new Random().nextInt(videoPaths.length)];
    }
}
