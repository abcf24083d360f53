/*
 * Lookup tables indexed by VygBaseItemViewModel.Type ordinal and sized to the enum.
 * SECTION_USER_RANK_ITEM maps to 1 and every other type maps to 0, so code can switch on the int
 * instead of on the enum.
 */
package cn.callalin.android.voyager.lib.business.ucenter.rank.distance;

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;

import kotlin.Metadata;

@Metadata
public final class VygBaseItemTypeSwitchMap {
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type = new int[VygBaseItemViewModel.Type.values().length];
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$;

    static {
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.SECTION_USER_RANK_ITEM.ordinal()] = 1;
        // The second table is filled the same way, so both tables give identical values for every
        // type.
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$ = new int[VygBaseItemViewModel.Type.values().length];
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.SECTION_USER_RANK_ITEM.ordinal()] = 1;
    }
}
