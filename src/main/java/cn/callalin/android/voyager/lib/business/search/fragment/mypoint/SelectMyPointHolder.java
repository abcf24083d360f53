/*
 * View holder that only supplies the vyg__select_my_point_ui layout id to BaseViewHolder, passing
 * the possibly null parent view group to the superclass constructor.
 */
package cn.callalin.android.voyager.lib.business.search.fragment.mypoint;

import android.view.ViewGroup;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder;

import org.jetbrains.annotations.Nullable;

public final class SelectMyPointHolder extends BaseViewHolder {

    public SelectMyPointHolder(@Nullable ViewGroup parent) {
        super(parent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.vyg__select_my_point_ui;
    }
}
