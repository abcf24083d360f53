package cn.callalin.android.voyager.lib.business.msg.count;

import kotlin.h;

import org.jetbrains.annotations.NotNull;

@h
public interface MessageCountListener {
    /**
     * Receives the latest counts; the model argument is declared non-null.
     */
    void onCountUpdated(@NotNull MessageCountModel countModel);
}
