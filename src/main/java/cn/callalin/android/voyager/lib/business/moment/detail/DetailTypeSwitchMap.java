/*
 * Holds lookup tables that turn a VygBaseItemViewModel.Type into a small case number, indexed by
 * the enum's ordinal, for switch statements over item types on the moment detail list.
 */
package cn.callalin.android.voyager.lib.business.moment.detail;

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;

import kotlin.Metadata;

@Metadata
public final class DetailTypeSwitchMap {
    /**
     * Sized to the full enum, so every ordinal is a valid index; types not assigned below keep 0,
     * which matches no case.
     */
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type = new int[VygBaseItemViewModel.Type.values().length];
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$;

    static {
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.MOMENT_DETAIL_HEADER.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.COMMENT_LIST_ITEM.ordinal()] = 2;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.COMMENT_LIST_NO_DATA.ordinal()] = 3;
        // This second table leaves COMMENT_LIST_NO_DATA at 0, so a switch that uses it sends that
        // type to its default branch, if it has one.
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$ = new int[VygBaseItemViewModel.Type.values().length];
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.MOMENT_DETAIL_HEADER.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.COMMENT_LIST_ITEM.ordinal()] = 2;
    }
}
