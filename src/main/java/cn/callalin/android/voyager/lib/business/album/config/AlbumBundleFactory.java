/*
 * Builds the argument Bundles that configure the album picker. Each public method starts from a
 * base bundle holding the source and count modes, then adds the business type and flow-specific
 * limits under fixed string keys.
 */
package cn.callalin.android.voyager.lib.business.album.config;

import android.os.Bundle;

public class AlbumBundleFactory {

    /**
     * 视频来源模式, 不设置最大时长限制的，默认单选配置
     */
    public static Bundle createVideoBundle() {
        // A duration of 0 leaves the max-duration key out entirely, so no limit is stored.
        return createVideoBundleWithDuration(0);
    }

    /**
     * 视频来源模式，单选配置
     */
    public static Bundle createVideoBundleWithDuration(int duration) {
        Bundle bundle = createBaseBundle(SourceMode.ONLY_VIDEO, CountMode.ONLY_ONE);
        if (duration > 0)
            bundle.putInt("key_video_max_duration", duration);
        bundle.putSerializable("key_in_business_type", BigPicBusinessType.ForSelectVideo2PublishMoment);

        return bundle;
    }

    /**
     * 图片生成大视频来源模式配置，最多可选5张
     */
    public static Bundle createImageToVideoBundle(long startTime, long endTime) {
        Bundle bundle = createBaseBundle(SourceMode.ONLY_PHOTO, CountMode.MAX_COUNT);
        bundle.putSerializable("key_in_business_type", BigPicBusinessType.ForSelectImage2BigVideo);
        // The limit 5 and the time bounds are stored as boxed Integer and Long values through
        // putSerializable.
        bundle.putSerializable("key_in_max_count", 5);
        bundle.putSerializable("key_in_start_time", startTime);
        bundle.putSerializable("key_in_end_time", endTime);

        return bundle;
    }

    private static Bundle createBaseBundle(SourceMode sourceMode, CountMode countMode) {
        Bundle bundle = new Bundle();

        bundle.putSerializable("key_in_source_mode", sourceMode);
        bundle.putSerializable("key_in_count_mode", countMode);
        return bundle;
    }
}
