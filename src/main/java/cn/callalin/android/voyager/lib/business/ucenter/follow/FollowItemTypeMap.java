/*
 * Holds two identical ordinal-indexed tables that map VygBaseItemViewModel.Type to case numbers:
 * USER_LIST_ITEM maps to 1 and RECOMMEND_USER_ITEM maps to 2. Both tables are filled once in the
 * static initializer.
 */
package cn.callalin.android.voyager.lib.business.ucenter.follow;

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;

public final class FollowItemTypeMap {
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type = new int[VygBaseItemViewModel.Type.values().length];
    /**
     * This field is final but not assigned here, so the static block must assign it exactly once.
     * It does so before writing any entries.
     */
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$;

    static {
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.USER_LIST_ITEM.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.RECOMMEND_USER_ITEM.ordinal()] = 2;
        // Every other Type ordinal reads 0 in both tables.
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$ = new int[VygBaseItemViewModel.Type.values().length];
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.USER_LIST_ITEM.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.RECOMMEND_USER_ITEM.ordinal()] = 2;
    }
}
