/*
 * Feeds a ViewPager a very long run of pages that cycle through the item list, so a multi-item
 * banner can be swiped endlessly. instantiateItem reduces the page number modulo the item count,
 * takes a holder from the recycled pool or from the factory, binds it and adds its view;
 * destroyItem removes the view and returns the holder to the pool. When no factory is given, a
 * default one inflates layoutResId and binds the cover image, the click-through and the play icon.
 */
package cn.callalin.android.voyager.lib.business.feedlist.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.business.feedlist.FeedNavigator;
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem;
import cn.callalin.android.voyager.lib.framework.imageload.AsImage;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter
extends PagerAdapter {
    private Context context;
    private BannerItemFactory itemFactory;
    /**
     * Used only by the default factory's createHolder; a custom factory chooses its own layout.
     */
    private int layoutResId = R.layout.vyg__banner_item;
    private List<FeedItem> items;
    /**
     * Read when a page is bound, so changing it affects only pages bound afterwards.
     */
    private boolean playIconVisible;
    /**
     * Created on the first destroyItem; instantiateItem reuses holders first-in, first-out.
     */
    private List<BannerViewHolder> recycledHolders;

    public BannerPagerAdapter(Context context, BannerItemFactory bannerItemFactory) {
        this.context = context;
        this.itemFactory = bannerItemFactory;
        this.ensureItemFactory();
    }

    public BannerPagerAdapter(Context context, BannerItemFactory bannerItemFactory, int layoutResId) {
        this.context = context;
        this.itemFactory = bannerItemFactory;
        this.layoutResId = layoutResId;
        this.ensureItemFactory();
    }

    private BannerItemFactory createDefaultItemFactory() {
        return new BannerItemFactory(){

            @Override
            public void bindHolder(int position, BannerViewHolder holder, final FeedItem feedItem) {
                // This cast holds because the default createHolder builds BannerItemHolder
                // instances, and the pool only receives holders that instantiateItem returned.
                BannerItemHolder itemHolder = (BannerItemHolder)holder;
                AsImage.ofBitmap(feedItem.cover).setPlaceholder(R.color.vyg__image_default).into(itemHolder.coverView);
                itemHolder.itemView.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View view) {
                        FeedNavigator.openFeedItem(feedItem);
                    }
                });
                if (BannerPagerAdapter.this.playIconVisible) {
                    itemHolder.playView.setVisibility(View.VISIBLE);
                    return;
                }
                itemHolder.playView.setVisibility(View.GONE);
            }

            @Override
            public BannerViewHolder createHolder(ViewGroup viewGroup) {
                return new BannerItemHolder(LayoutInflater.from(BannerPagerAdapter.this.context).inflate(BannerPagerAdapter.this.layoutResId, viewGroup, false));
            }
        };
    }

    private void ensureItemFactory() {
        if (this.itemFactory == null) {
            this.itemFactory = this.createDefaultItemFactory();
        }
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object object) {
        // Any exception, such as a ClassCastException if object isn't a holder, is swallowed, so a
        // failed removal just skips pooling.
        try {
            BannerViewHolder holder = (BannerViewHolder)object;
            viewGroup.removeView(holder.itemView);
            if (this.recycledHolders == null) {
                this.recycledHolders = new ArrayList<BannerViewHolder>();
            }
            this.recycledHolders.add(holder);
        } catch (Exception e) {
        }
    }

    @Override
    public int getCount() {
        if (CollectionUtils.isEmpty(this.items)) {
            return 0;
        }
        if (this.items.size() == 1) {
            // One item gives one page, so a single banner cannot be swiped; 3 items give 300
            // pages.
            return 1;
        }
        // Many virtual pages so the banner can be swiped endlessly
        return this.items.size() * 100;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        // ViewPager only asks for pages when getCount is above zero, so the list is non-empty
        // here; the reduced position is also what bindHolder receives.
        position %= this.items.size();
        BannerViewHolder bannerViewHolder = null;
        if (this.recycledHolders != null && this.recycledHolders.size() > 0) {
            bannerViewHolder = this.recycledHolders.remove(0);
        }
        BannerViewHolder holder = bannerViewHolder;
        if (bannerViewHolder == null) {
            holder = this.itemFactory.createHolder(viewGroup);
        }
        FeedItem feedItem = this.items.get(position);
        this.itemFactory.bindHolder(position, holder, feedItem);
        viewGroup.addView(holder.itemView);
        return holder;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by identity of the holder's root view, the same view added in
        // instantiateItem.
        object = (BannerViewHolder)object;
        return object != null && view == ((BannerViewHolder)object).itemView;
    }

    public void setItems(List<FeedItem> list) {
        this.items = list;
    }

    public void setPlayIconVisible(boolean playIconVisible) {
        this.playIconVisible = playIconVisible;
    }

    private static class BannerItemHolder
    extends BannerViewHolder {
        ImageView coverView;
        ImageView playView;
        ImageView shadeView;
        TextView titleView;

        /**
         * Views are looked up by id in the inflated layout; the default binding dereferences
         * coverView and playView, so a custom layoutResId must contain iv_cover and iv_play.
         */
        public BannerItemHolder(View view) {
            super(view);
            this.coverView = (ImageView)view.findViewById(R.id.iv_cover);
            this.shadeView = (ImageView)view.findViewById(R.id.iv_shade);
            this.playView = (ImageView)view.findViewById(R.id.iv_play);
            this.titleView = (TextView)view.findViewById(R.id.tv_title);
        }
    }

}
