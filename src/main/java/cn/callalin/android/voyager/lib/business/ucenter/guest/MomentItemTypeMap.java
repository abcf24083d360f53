/*
 * Maps ten moment variants of VygBaseItemViewModel.Type, by ordinal, to case numbers 1 to 10. The
 * numbers sit in one static table that is filled once at class initialization. The listed types
 * cover a plain moment, several image layouts and two video orientations, and every other Type
 * keeps 0.
 */
package cn.callalin.android.voyager.lib.business.ucenter.guest;

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;

public final class MomentItemTypeMap {
    /**
     * Sized from Type.values().length, so the ordinal of any Type is a valid index.
     */
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type = new int[VygBaseItemViewModel.Type.values().length];

    static {
        // For example, MOMENT_NORMAL reads 1 and MOMENT_VIDEO_LAND reads 10, while a Type not
        // listed here, such as USER_LIST_ITEM, reads 0.
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.MOMENT_NORMAL.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.MOMENT_IMAGE_1_PORT.ordinal()] = 2;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.MOMENT_IMAGE_1_LAND.ordinal()] = 3;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.MOMENT_IMAGE_3_PORT.ordinal()] = 4;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.MOMENT_IMAGE_3_LAND.ordinal()] = 5;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.MOMENT_IMAGE_6_LAND.ordinal()] = 6;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.MOMENT_IMAGE_1_LAND_1_PORT.ordinal()] = 7;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.MOMENT_IMAGE_4_LAND_1_PORT.ordinal()] = 8;
        // The two video types come last, at 9 and 10, after the eight image and plain layouts.
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.MOMENT_VIDEO_PORT.ordinal()] = 9;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.MOMENT_VIDEO_LAND.ordinal()] = 10;
    }
}
