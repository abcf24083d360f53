/*
 * View holder for a category row on the column home page, passing its nullable parent straight to
 * the base holder.
 */
package cn.callalin.android.voyager.lib.business.column.home.viewholder;

import android.view.ViewGroup;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata
public final class ColumnCategoryViewHolder extends BaseViewHolder {

    public ColumnCategoryViewHolder(@Nullable ViewGroup parent) {
        super(parent);
    }

    /**
     * Returns the layout resource id of the category row.
     */
    @Override
    public int getLayoutId() {
        return R.layout.vyg__column_home_category;
    }
}
