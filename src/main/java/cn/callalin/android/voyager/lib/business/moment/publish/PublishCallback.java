package cn.callalin.android.voyager.lib.business.moment.publish;

import kotlin.Metadata;

/**
 * Events of the image grid on the publish page: the picked images changed, or the video cell was
 * tapped.
 */
@Metadata
public interface PublishCallback {
    void onImagesChanged();
    void onVideoClick();
}
