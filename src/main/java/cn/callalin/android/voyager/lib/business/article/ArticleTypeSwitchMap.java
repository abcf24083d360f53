/*
 * Lookup tables from VygBaseItemViewModel.Type to small case numbers, each indexed by a constant's
 * ordinal(). The first table numbers eight article and comment types from 1 to 8. The second
 * numbers the same types from 1 to 7 and leaves out COMMENT_LIST_NO_DATA. Any Type that is never
 * assigned keeps the array default of 0, so indexing by an unlisted ordinal reads 0. Both arrays
 * are sized from Type.values().length, so every current constant's ordinal is in range.
 */
package cn.callalin.android.voyager.lib.business.article;

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;

import kotlin.Metadata;

@Metadata
public final class ArticleTypeSwitchMap {

    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type = new int[VygBaseItemViewModel.Type.values().length];
    /**
     * This is declared final with no initializer, so the static block must assign it exactly once,
     * which happens at its allocation before the slots are filled.
     */
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$;

    static {
        // For example, the slot at ARTICLE_FOOTER.ordinal() holds 2. Reordering the enum moves the
        // slot but keeps its value.
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.ARTICLE_HEADER.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.ARTICLE_FOOTER.ordinal()] = 2;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.ARTICLE_CONTENT_TEXT.ordinal()] = 3;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.ARTICLE_CONTENT_IMAGE.ordinal()] = 4;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.ARTICLE_CONTENT_VIDEO.ordinal()] = 5;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.ARTICLE_CONTENT_ROUTE.ordinal()] = 6;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.COMMENT_LIST_ITEM.ordinal()] = 7;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type[VygBaseItemViewModel.Type.COMMENT_LIST_NO_DATA.ordinal()] = 8;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$ = new int[VygBaseItemViewModel.Type.values().length];
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.ARTICLE_HEADER.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.ARTICLE_FOOTER.ordinal()] = 2;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.ARTICLE_CONTENT_TEXT.ordinal()] = 3;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.ARTICLE_CONTENT_IMAGE.ordinal()] = 4;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.ARTICLE_CONTENT_VIDEO.ordinal()] = 5;
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.ARTICLE_CONTENT_ROUTE.ordinal()] = 6;
        // COMMENT_LIST_NO_DATA gets no entry here, so its slot in this array reads 0 instead of 8.
        $SwitchMap$cn$callalin$android$voyager$lib$base$item$model$VygBaseItemViewModel$Type$[VygBaseItemViewModel.Type.COMMENT_LIST_ITEM.ordinal()] = 7;
    }

}
