/*
 * Maps five VygBaseItemViewModel.Type constants of a challenge detail list (header, user rank,
 * awards, moments, refer route) to the case numbers 1 through 5. This lets a switch branch on
 * table[type.ordinal()] instead of on the enum itself. Both arrays are filled identically in the
 * static block, which runs once when the class is first used.
 */
package cn.callalin.android.voyager.lib.business.challenge.detail;

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;

// Ordinal lookup tables for switches over VygBaseItemViewModel.Type
@kotlin.Metadata
public final class ChallengeDetailTypeMap {
    /**
     * Sized from values().length so every ordinal has a slot. Any type not listed below keeps
     * Java's default 0, which matches no case number and so falls to a switch's default branch.
     */
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type = new int[VygBaseItemViewModel.Type.values().length];
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$;

    static {
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.CHALLENGE_DETAIL_HEADER.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.SECTION_USER_RANK.ordinal()] = 2;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.SECTION_AWARDS.ordinal()] = 3;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.SECTION_MOMENTS.ordinal()] = 4;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.SECTION_REFER_ROUTE.ordinal()] = 5;
        // Allocated as its own array rather than sharing the first one, so a write to one table
        // never changes the other.
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$ = new int[VygBaseItemViewModel.Type.values().length];
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.CHALLENGE_DETAIL_HEADER.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.SECTION_USER_RANK.ordinal()] = 2;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.SECTION_AWARDS.ordinal()] = 3;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.SECTION_MOMENTS.ordinal()] = 4;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.SECTION_REFER_ROUTE.ordinal()] = 5;
    }
}
