/*
 * Assigns case numbers 1 and 2 to the rank list's head and item types, indexed by
 * VygBaseItemViewModel.Type ordinal, in two identically filled arrays.
 */
package cn.callalin.android.voyager.lib.business.challenge.rank;

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;

import kotlin.Metadata;

// Ordinal lookup tables for switches over VygBaseItemViewModel.Type
@Metadata
public final class RankTypeMap {
    /**
     * Every other Type ordinal stays 0, so only SECTION_USER_RANK_HEAD and SECTION_USER_RANK_ITEM
     * reach a numbered case. A lookup of either one yields 1 or 2 respectively.
     */
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type = new int[VygBaseItemViewModel.Type.values().length];
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$;

    static {
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.SECTION_USER_RANK_HEAD.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.SECTION_USER_RANK_ITEM.ordinal()] = 2;
        // Allocated and filled in the static block after the first array, with the same two
        // entries.
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$ = new int[VygBaseItemViewModel.Type.values().length];
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.SECTION_USER_RANK_HEAD.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.SECTION_USER_RANK_ITEM.ordinal()] = 2;
    }
}
