/*
 * A view holder whose only behaviour is returning R.layout.vyg__route_detail_header from
 * getLayoutId; the parent, which may be null, goes unchanged to the BaseViewHolder constructor.
 */
package cn.callalin.android.voyager.lib.business.route.detail.item.holder;

import android.view.ViewGroup;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata
public final class RouteDetailHeaderHolder extends BaseViewHolder {

    public RouteDetailHeaderHolder(@Nullable ViewGroup parent) {
        super(parent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.vyg__route_detail_header;
    }
}
