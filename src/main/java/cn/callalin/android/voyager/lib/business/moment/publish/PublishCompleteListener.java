package cn.callalin.android.voyager.lib.business.moment.publish;

import kotlin.Metadata;

/**
 * Signals that publishing ended, with no success or failure flag.
 */
@Metadata
public interface PublishCompleteListener {
    void onComplete();
}
