/*
 * Holds two ordinal-indexed tables, filled in the static block, that map VygBaseItemViewModel.Type
 * to switch case numbers: ROUTE_PLACE_HEADER gives 1, ROUTE_PLACE_ITEM gives 2, and every other
 * Type gives 0.
 */
package cn.callalin.android.voyager.lib.business.route.detail.adapter;

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;

@kotlin.Metadata
public final class RoutePlaceTypeMap {
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type = new int[VygBaseItemViewModel.Type.values().length];
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$;

    static {
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.ROUTE_PLACE_HEADER.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.ROUTE_PLACE_ITEM.ordinal()] = 2;
        // The second table is sized and filled the same way as the first, so the two return
        // identical numbers for every Type.
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$ = new int[VygBaseItemViewModel.Type.values().length];
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.ROUTE_PLACE_HEADER.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.ROUTE_PLACE_ITEM.ordinal()] = 2;
    }
}
