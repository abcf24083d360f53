package cn.callalin.android.voyager.lib.business.moment.publish.callback;

import cn.callalin.android.voyager.lib.business.moment.model.Moment;

import kotlin.Metadata;

import org.jetbrains.annotations.NotNull;

@Metadata
public interface MomentActionListener {
    /**
     * Start and success get the whole moment, while failure gets only its local id.
     */
    void onPublishStart(@NotNull Moment moment);

    void onPublishSuccess(@NotNull Moment moment);

    void onPublishFailed(long localId);
}
