/*
 * Callback that receives points one at a time through onPoint, whose argument is annotated
 * non-null.
 */
package cn.callalin.android.voyager.lib.business.point;

import cn.callalin.android.voyager.lib.framework.model.VygPoint;

import kotlin.Metadata;

import org.jetbrains.annotations.NotNull;

@Metadata
public interface PointListener {
    void onPoint(@NotNull VygPoint p);
}
