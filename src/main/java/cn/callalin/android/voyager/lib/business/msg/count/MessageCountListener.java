/*
 * Single-method callback that is handed a non-null MessageCountModel with updated counts.
 */
package cn.callalin.android.voyager.lib.business.msg.count;

import kotlin.Metadata;

import org.jetbrains.annotations.NotNull;

@Metadata
public interface MessageCountListener {
    void onCountUpdated(@NotNull MessageCountModel countModel);
}
