/*
 * Gives FOLLOW_ADD_TIP_ITEM case 1 and LOGIN_TIP_ITEM case 2, keyed by VygBaseItemViewModel.Type
 * ordinal, in two arrays filled alike at class load.
 */
package cn.callalin.android.voyager.lib.business.circle.fragment;

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;

// Ordinal lookup tables for switches over VygBaseItemViewModel.Type
@kotlin.Metadata
public final class CircleTypeMap {
    /**
     * Each slot starts at 0 and only the two tip types are set. A lookup for any other item type
     * therefore returns 0 and matches no numbered case.
     */
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type = new int[VygBaseItemViewModel.Type.values().length];
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$;

    static {
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.FOLLOW_ADD_TIP_ITEM.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.LOGIN_TIP_ITEM.ordinal()] = 2;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$ = new int[VygBaseItemViewModel.Type.values().length];
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.FOLLOW_ADD_TIP_ITEM.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.LOGIN_TIP_ITEM.ordinal()] = 2;
    }
}
