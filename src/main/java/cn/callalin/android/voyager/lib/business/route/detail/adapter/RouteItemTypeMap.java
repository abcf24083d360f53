/*
 * Holds two lookup tables, filled once in the static block, that turn a VygBaseItemViewModel.Type
 * into a small case number for switch statements. Each table is indexed by ordinal(). The six
 * route detail types get 1 to 6, and every other Type stays 0, which matches no case.
 */
package cn.callalin.android.voyager.lib.business.route.detail.adapter;

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;

@kotlin.Metadata
public final class RouteItemTypeMap {
    /**
     * Sized from Type.values().length, so every ordinal is a valid index and added enum constants
     * still fit; slots not assigned below keep the default 0.
     */
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type = new int[VygBaseItemViewModel.Type.values().length];
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$;

    static {
        // Example: the slot at ROUTE_HEADER's ordinal holds 1, so looking up a header item in this
        // table returns 1.
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.ROUTE_HEADER.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.ROUTE_AUDIO.ordinal()] = 2;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.ROUTE_VIDEO.ordinal()] = 3;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.ROUTE_PIC.ordinal()] = 4;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.ROUTE_NO_POINT.ordinal()] = 5;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.ROUTE_POINT_HEADER.ordinal()] = 6;
        // This final field has no initializer and so must be assigned here before use. It numbers
        // the same six types, but ROUTE_PIC is 3 and ROUTE_VIDEO is 4, the reverse of the first
        // table.
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$ = new int[VygBaseItemViewModel.Type.values().length];
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.ROUTE_HEADER.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.ROUTE_AUDIO.ordinal()] = 2;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.ROUTE_PIC.ordinal()] = 3;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.ROUTE_VIDEO.ordinal()] = 4;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.ROUTE_NO_POINT.ordinal()] = 5;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.ROUTE_POINT_HEADER.ordinal()] = 6;
    }
}
