/*
 * Holds two ordinal-indexed tables, filled in the static block, that turn a
 * VygBaseItemViewModel.Type into a switch case number: FASHION_ROUTE gives 1, ROUTE_LIST_NO_DATA
 * gives 2, and any other Type gives 0.
 */
package cn.callalin.android.voyager.lib.business.route.list;

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;

import kotlin.Metadata;

@Metadata
public final class RouteListTypeSwitchMap {
    /**
     * Sized from Type.values().length, so every ordinal is a valid index and no lookup goes out of
     * bounds, even for types this list never handles.
     */
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type = new int[VygBaseItemViewModel.Type.values().length];
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$;

    static {
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.FASHION_ROUTE.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.ROUTE_LIST_NO_DATA.ordinal()] = 2;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$ = new int[VygBaseItemViewModel.Type.values().length];
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.FASHION_ROUTE.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.ROUTE_LIST_NO_DATA.ordinal()] = 2;
    }
}
