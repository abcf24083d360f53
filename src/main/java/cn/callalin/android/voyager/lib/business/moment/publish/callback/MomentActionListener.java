package cn.callalin.android.voyager.lib.business.moment.publish.callback;

import cn.callalin.android.voyager.lib.business.moment.model.Moment;

import kotlin.h;

import org.jetbrains.annotations.NotNull;

@h
public interface MomentActionListener {
    /**
     * Removal gets only the id, while edit and share get the whole moment.
     */
    void onRemove(long momentId);

    void onEdit(@NotNull Moment moment);

    void onShare(@NotNull Moment moment);
}
