/*
 * Holder that only inflates a fixed layout and exposes no child views, so a presenter has nothing
 * to fill in.
 */
package cn.callalin.android.voyager.lib.base.item.holder;

import android.view.ViewGroup;

import cn.callalin.android.voyager.lib.R;

public class UnrecognizedItemViewHolder extends BaseViewHolder {
    public UnrecognizedItemViewHolder(ViewGroup parent) {
        super(parent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.vyg__base_item_non_recognize;
    }
}
