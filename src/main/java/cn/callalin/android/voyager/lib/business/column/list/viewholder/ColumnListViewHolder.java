/*
 * View holder for a column list entry; the parent it receives may be null and goes straight to the
 * base holder.
 */
package cn.callalin.android.voyager.lib.business.column.list.viewholder;

import android.view.ViewGroup;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata
public final class ColumnListViewHolder extends BaseViewHolder {
    public ColumnListViewHolder(@Nullable ViewGroup parent) {
        super(parent);
    }

    /**
     * Returns the layout resource id of the column list item.
     */
    @Override
    public int getLayoutId() {
        return R.layout.vyg__column_list_item;
    }
}
