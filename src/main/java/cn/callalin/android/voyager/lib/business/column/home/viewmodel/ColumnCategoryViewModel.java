/*
 * Item view model for one column category: the constructor fixes its type as the category item
 * type, and the category field holds the data to show.
 */
package cn.callalin.android.voyager.lib.business.column.home.viewmodel;

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;
import cn.callalin.android.voyager.lib.business.column.home.model.ColumnCategory;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata
public final class ColumnCategoryViewModel extends VygBaseItemViewModel {

    /**
     * Null until setCategory is called.
     */
    @Nullable
    private ColumnCategory category;

    public ColumnCategoryViewModel() {
        super(Type.COLUMN_CATEGORY_ITEM);
    }

    @Nullable
    public final ColumnCategory getCategory() {
        return category;
    }

    public final void setCategory(@Nullable ColumnCategory category) {
        this.category = category;
    }
}
