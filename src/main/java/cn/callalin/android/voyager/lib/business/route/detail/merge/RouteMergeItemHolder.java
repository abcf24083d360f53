/*
 * A view holder whose only behaviour is returning R.layout.vyg__route_merge_item from getLayoutId;
 * the parent, which may be null, passes unchanged to BaseViewHolder.
 */
package cn.callalin.android.voyager.lib.business.route.detail.merge;

import android.view.ViewGroup;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata
public final class RouteMergeItemHolder extends BaseViewHolder {

    public RouteMergeItemHolder(@Nullable ViewGroup parent) {
        super(parent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.vyg__route_merge_item;
    }
}
