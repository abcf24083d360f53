/*
 * Wraps a page's root view, which the adapter adds, removes and matches by identity.
 */
package cn.callalin.android.voyager.lib.business.feedlist.banner;

import android.view.View;

public class BannerViewHolder {
    public View itemView;

    public BannerViewHolder(View view) {
        this.itemView = view;
    }
}
