/*
 * Builds two int tables, both indexed by the ordinal of a VygBaseItemViewModel.Type, that turn
 * each of 21 listed types into a case number from 1 to 21 for when-expressions to branch on. Both
 * tables are filled once in the static initializer when the class is first used, and the two end
 * up with identical contents. Because every slot is computed from ordinal() at runtime, reordering
 * the enum constants changes which slot a type lands in but not the number it maps to. Any type
 * without an entry reads 0, which matches none of the numbered cases.
 */
package cn.callalin.android.voyager.lib.business.feedlist;

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;

import kotlin.Metadata;

/**
 * Ordinal lookup tables for when-expressions over {@link VygBaseItemViewModel.Type}.
 */
@Metadata
public final class ItemTypeSwitchMap {
    /**
     * Sized with values().length so every ordinal is a valid index; slots not assigned below keep
     * Java's default of 0. Example: reading this table at CIRCLE_TEXT.ordinal() gives 4, so case 4
     * handles CIRCLE_TEXT, while an unlisted type gives 0 and matches no numbered case.
     */
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type = new int[VygBaseItemViewModel.Type.values().length];
    /**
     * Declared without an initializer, so the static block must assign it exactly once; it is
     * created and filled there after the first table, with the same 21 entries in the same order.
     */
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$;

    static {
        // Numbers are handed out in listing order starting at 1, never 0, so that 0 can stand for
        // an unmapped type; the numbers carry no meaning beyond matching the case labels that read
        // this table.
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.CIRCLE_HEADER.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.CIRCLE_ENTRANCE.ordinal()] = 2;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.CIRCLE_THEME_PLAY.ordinal()] = 3;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.CIRCLE_TEXT.ordinal()] = 4;
        // Entries 5 to 14 cover the MOMENT_ variants; each type gets its own number, so no two
        // types share a case even when their names differ only by PORT or LAND.
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.MOMENT_NORMAL.ordinal()] = 5;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.MOMENT_IMAGE_1_PORT.ordinal()] = 6;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.MOMENT_IMAGE_1_LAND.ordinal()] = 7;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.MOMENT_IMAGE_3_PORT.ordinal()] = 8;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.MOMENT_IMAGE_3_LAND.ordinal()] = 9;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.MOMENT_IMAGE_6_LAND.ordinal()] = 10;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.MOMENT_IMAGE_1_LAND_1_PORT.ordinal()] = 11;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.MOMENT_IMAGE_4_LAND_1_PORT.ordinal()] = 12;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.MOMENT_VIDEO_PORT.ordinal()] = 13;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.MOMENT_VIDEO_LAND.ordinal()] = 14;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.CIRCLE_TOPIC.ordinal()] = 15;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.FEED_COLUMN_VIDEO.ordinal()] = 16;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.FEED_NORMAL.ordinal()] = 17;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.FEED_SQUARE_LIST.ordinal()] = 18;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.FEED_MULTI_COVER.ordinal()] = 19;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.RECOMMEND_USER_ITEM.ordinal()] = 20;
        // Last entry, 21; the table is at least this long because 21 distinct ordinals are
        // assigned, and any extra slots read 0.
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.FEED_AB_CONTENT_ITEM.ordinal()] = 21;
        // Allocated here rather than at the declaration, with the same length rule as the first
        // table, so its slots also default to 0 before the assignments below.
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$ = new int[VygBaseItemViewModel.Type.values().length];
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.CIRCLE_HEADER.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.CIRCLE_ENTRANCE.ordinal()] = 2;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.CIRCLE_THEME_PLAY.ordinal()] = 3;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.CIRCLE_TEXT.ordinal()] = 4;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.MOMENT_NORMAL.ordinal()] = 5;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.MOMENT_IMAGE_1_PORT.ordinal()] = 6;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.MOMENT_IMAGE_1_LAND.ordinal()] = 7;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.MOMENT_IMAGE_3_PORT.ordinal()] = 8;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.MOMENT_IMAGE_3_LAND.ordinal()] = 9;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.MOMENT_IMAGE_6_LAND.ordinal()] = 10;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.MOMENT_IMAGE_1_LAND_1_PORT.ordinal()] = 11;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.MOMENT_IMAGE_4_LAND_1_PORT.ordinal()] = 12;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.MOMENT_VIDEO_PORT.ordinal()] = 13;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.MOMENT_VIDEO_LAND.ordinal()] = 14;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.CIRCLE_TOPIC.ordinal()] = 15;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.FEED_COLUMN_VIDEO.ordinal()] = 16;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.FEED_NORMAL.ordinal()] = 17;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.FEED_SQUARE_LIST.ordinal()] = 18;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.FEED_MULTI_COVER.ordinal()] = 19;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.RECOMMEND_USER_ITEM.ordinal()] = 20;
        // After this line both tables agree slot for slot; an entry changed in one list but not
        // the other would make code reading one table branch differently from code reading the
        // other for the same type.
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.FEED_AB_CONTENT_ITEM.ordinal()] = 21;
    }
}
