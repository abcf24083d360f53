package cn.callalin.android.voyager.lib.business.moment.publish;

import kotlin.Metadata;

/**
 * Signals that the editor's #topic# was deleted as a whole.
 */
@Metadata
public interface PublishCompleteListener {
    void onTopicDeleted();
}
