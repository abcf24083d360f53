package cn.callalin.android.voyager.lib.business.moment.publish;

import kotlin.h;

/**
 * Publish outcome. onFailure takes no argument, so no error detail is passed.
 */
@h
public interface PublishCallback {
    void onSuccess();
    void onFailure();
}
