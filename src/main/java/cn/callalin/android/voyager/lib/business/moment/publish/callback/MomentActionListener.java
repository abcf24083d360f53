package cn.callalin.android.voyager.lib.business.moment.publish.callback;

import cn.callalin.android.voyager.lib.business.moment.model.Moment;

import kotlin.Metadata;

import org.jetbrains.annotations.NotNull;

@Metadata
public interface MomentActionListener {
    /**
     * Removal gets only the id, while edit and share get the whole moment.
     */
    void onRemove(long momentId);

    void onEdit(@NotNull Moment moment);

    void onShare(@NotNull Moment moment);
}
