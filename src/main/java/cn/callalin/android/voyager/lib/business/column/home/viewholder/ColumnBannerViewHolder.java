/*
 * View holder for a banner row on the column home page.
 */
package cn.callalin.android.voyager.lib.business.column.home.viewholder;

import android.view.ViewGroup;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata
public final class ColumnBannerViewHolder extends BaseViewHolder {

    public ColumnBannerViewHolder(@Nullable ViewGroup parent) {
        super(parent);
    }

    /**
     * Names the layout resource for this holder; changing it switches the banner row to a
     * different layout file.
     */
    @Override
    public int getLayoutId() {
        return R.layout.vyg__column_home_banner;
    }
}
