/*
 * Both arrays hold one int per Type constant and are filled once in the static initializer. Only
 * COLUMN_VIDEO_ITEM gets case number 1. Every other slot stays 0, which a switch reading these
 * tables treats as its default branch.
 */
package cn.callalin.android.voyager.lib.business.column.video.presenter;

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;

import kotlin.Metadata;

/**
 * Ordinal lookup tables for switches over {@link VygBaseItemViewModel.Type}.
 */
@Metadata
public final class VideoItemSwitchMap {
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type = new int[VygBaseItemViewModel.Type.values().length];
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$;

    static {
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.COLUMN_VIDEO_ITEM.ordinal()] = 1;
        // The second table is built the same way, so both give 1 for COLUMN_VIDEO_ITEM; sizing it
        // from values() keeps every ordinal in range.
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$ = new int[VygBaseItemViewModel.Type.values().length];
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.COLUMN_VIDEO_ITEM.ordinal()] = 1;
    }
}
