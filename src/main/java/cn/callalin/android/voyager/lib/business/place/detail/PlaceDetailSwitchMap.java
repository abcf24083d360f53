/*
 * Maps VygBaseItemViewModel.Type ordinals to case numbers 1 through 6 for the six place detail
 * item types. Two tables are filled in the static block when the class first loads, and each can
 * be read by indexing with a type's ordinal().
 */
package cn.callalin.android.voyager.lib.business.place.detail;

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;

import kotlin.Metadata;

// Ordinal lookup tables for switches over the place detail item types.
@Metadata
public final class PlaceDetailSwitchMap {
    /**
     * The table is sized by values().length and indexed by ordinal(), so every Type has a slot,
     * and types other than the six listed stay 0. For example, PLACE_DETAIL_LINK_ROUTE reads 5,
     * while an unrelated type reads 0.
     */
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type = new int[VygBaseItemViewModel.Type.values().length];
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$;

    static {
        // The numbers follow this order: title, occupier, base info, then the challenge, route and
        // moment links.
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.PLACE_DETAIL_TITLE.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.PLACE_DETAIL_OCCUPIER.ordinal()] = 2;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.PLACE_DETAIL_BASE_INFO.ordinal()] = 3;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.PLACE_DETAIL_LINK_CHALLENGE.ordinal()] = 4;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.PLACE_DETAIL_LINK_ROUTE.ordinal()] = 5;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.PLACE_DETAIL_LINK_MOMENT.ordinal()] = 6;
        // The second table is created after the first and gets the same six entries with the same
        // numbers, so PLACE_DETAIL_OCCUPIER reads 2 in either table.
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$ = new int[VygBaseItemViewModel.Type.values().length];
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.PLACE_DETAIL_TITLE.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.PLACE_DETAIL_OCCUPIER.ordinal()] = 2;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.PLACE_DETAIL_BASE_INFO.ordinal()] = 3;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.PLACE_DETAIL_LINK_CHALLENGE.ordinal()] = 4;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.PLACE_DETAIL_LINK_ROUTE.ordinal()] = 5;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.PLACE_DETAIL_LINK_MOMENT.ordinal()] = 6;
    }
}
