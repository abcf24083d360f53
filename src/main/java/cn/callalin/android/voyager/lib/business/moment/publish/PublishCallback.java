package cn.callalin.android.voyager.lib.business.moment.publish;

import kotlin.Metadata;

/**
 * Publish outcome. onFailure takes no argument, so no error detail is passed.
 */
@Metadata
public interface PublishCallback {
    void onSuccess();
    void onFailure();
}
