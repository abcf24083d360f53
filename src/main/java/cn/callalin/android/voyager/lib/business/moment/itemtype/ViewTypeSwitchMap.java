/*
 * Holds two lookup tables that map VygBaseItemViewModel.Type ordinals to case numbers 1 to 6 for
 * switches over the moment list's item types. Both are filled once, in the static initializer,
 * when the class is first initialized. They hold the same six entries, so either gives the same
 * result. Any other type reads 0 and matches no case.
 */
package cn.callalin.android.voyager.lib.business.moment.itemtype;

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;

import kotlin.Metadata;

@Metadata
public final class ViewTypeSwitchMap {
    /**
     * The length follows Type.values(), so indexing by ordinal never runs past the end. For
     * example, MOMENT_IMAGE reads 3, while a type missing from the list reads 0.
     */
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type = new int[VygBaseItemViewModel.Type.values().length];
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$;

    static {
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.TOPIC_CHALLENGE_LIST_ITEM.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.MOMENT_NORMAL.ordinal()] = 2;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.MOMENT_IMAGE.ordinal()] = 3;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.MOMENT_VIDEO_PORT.ordinal()] = 4;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.MOMENT_VIDEO_LAND.ordinal()] = 5;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.TEMPLATE_ENTRANCE.ordinal()] = 6;
        // Built in the static block rather than at declaration, after the first table, with the
        // identical mapping.
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$ = new int[VygBaseItemViewModel.Type.values().length];
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.TOPIC_CHALLENGE_LIST_ITEM.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.MOMENT_NORMAL.ordinal()] = 2;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.MOMENT_IMAGE.ordinal()] = 3;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.MOMENT_VIDEO_PORT.ordinal()] = 4;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.MOMENT_VIDEO_LAND.ordinal()] = 5;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.TEMPLATE_ENTRANCE.ordinal()] = 6;
    }
}
