/*
 * Supplies page creation and binding; createHolder runs only when no recycled holder is free,
 * bindHolder for every shown page.
 */
package cn.callalin.android.voyager.lib.business.feedlist.banner;

import android.view.ViewGroup;

import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem;

public interface BannerItemFactory {
    void bindHolder(int position, BannerViewHolder holder, FeedItem item);

    BannerViewHolder createHolder(ViewGroup parent);
}
