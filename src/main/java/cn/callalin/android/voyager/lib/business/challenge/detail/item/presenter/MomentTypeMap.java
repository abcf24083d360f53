/*
 * Gives the four moment item types, plain, image, portrait video and landscape video, the case
 * numbers 1 to 4, indexed by ordinal. Code can then branch on an int looked up from
 * VygBaseItemViewModel.Type.
 */
package cn.callalin.android.voyager.lib.business.challenge.detail.item.presenter;

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;

// Ordinal lookup tables for switches over VygBaseItemViewModel.Type
@kotlin.Metadata
public final class MomentTypeMap {
    /**
     * Length follows the enum's current constant count. For example, if MOMENT_IMAGE had ordinal
     * 7, slot 7 would hold 2, and the slots of every non-moment type stay 0.
     */
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type = new int[VygBaseItemViewModel.Type.values().length];
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$;

    static {
        // Slots come from ordinal() at class load, so reordering the enum needs no change here.
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.MOMENT_NORMAL.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.MOMENT_IMAGE.ordinal()] = 2;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.MOMENT_VIDEO_PORT.ordinal()] = 3;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.MOMENT_VIDEO_LAND.ordinal()] = 4;
        // Built the same way as the first table, with identical values, in a separate array.
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$ = new int[VygBaseItemViewModel.Type.values().length];
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.MOMENT_NORMAL.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.MOMENT_IMAGE.ordinal()] = 2;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.MOMENT_VIDEO_PORT.ordinal()] = 3;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.MOMENT_VIDEO_LAND.ordinal()] = 4;
    }
}
