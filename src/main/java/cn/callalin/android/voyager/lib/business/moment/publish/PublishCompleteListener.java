package cn.callalin.android.voyager.lib.business.moment.publish;

import kotlin.h;

/**
 * Signals that publishing ended, with no success or failure flag.
 */
@h
public interface PublishCompleteListener {
    void onComplete();
}
