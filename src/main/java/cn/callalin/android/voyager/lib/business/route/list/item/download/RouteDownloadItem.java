/*
 * View holder whose only behaviour of its own is naming its layout resource; the parent ViewGroup,
 * which may be null, goes straight to BaseViewHolder.
 */
package cn.callalin.android.voyager.lib.business.route.list.item.download;

import android.view.ViewGroup;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder;

import org.jetbrains.annotations.Nullable;

public final class RouteDownloadItem extends BaseViewHolder {

    public RouteDownloadItem(@Nullable ViewGroup parent) {
        super(parent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.vyg__route_download_item;
    }
}
