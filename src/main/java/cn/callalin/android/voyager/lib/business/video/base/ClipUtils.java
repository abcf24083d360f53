package cn.callalin.android.voyager.lib.business.video.base;

public final class ClipUtils {
    public static final ClipUtils instance = new ClipUtils();

    private ClipUtils() {
    }

    /**
     * Zero and negative lengths also count as a single clip, since the test is <= 1.
     */
    public static final boolean isSingleClip(int clipLength) {
        return (clipLength <= 1);
    }

    /**
     * The template format versions this app can build, up to the one it was made for (1).
     */
    public static boolean isVersionSupported(int version) {
        return version <= 1;
    }
}
