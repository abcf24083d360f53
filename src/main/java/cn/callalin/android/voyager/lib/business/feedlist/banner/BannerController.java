/*
 * Runs a looping banner: it holds the feed items, gives the pager an adapter with a long cycling
 * page range, starts in the middle of it, and advances one page every 4000 ms through a Runnable
 * that reposts itself on a Handler. Touches, window attach and detach, and setItems switch
 * auto-play off and on through pauseAutoPlay and resumeAutoPlay, which share the autoPlayEnabled
 * and autoPlaying flags with the Runnable. A page listener keeps the dots in step and shifts the
 * pager by two rounds when scrolling settles near either end.
 */
package cn.callalin.android.voyager.lib.business.feedlist.banner;

import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

public class BannerController {
    /**
     * autoPlaying is set only by the Runnable and stays true while its repost chain runs, which
     * stops scheduleAutoPlay from starting a second chain.
     */
    private boolean autoPlayEnabled;
    private boolean autoPlaying;
    /**
     * Keeps repeated setItems calls from stacking listeners that would each move the pager.
     */
    private boolean pageChangeListenerAdded;
    private final BannerView bannerView;
    private Runnable autoPlayRunnable;
    private BannerItemFactory itemFactory;
    private List<FeedItem> items;
    private BannerIndicator indicator;
    /**
     * Bound to the Looper of the thread that constructs the controller.
     */
    private Handler handler = new Handler();
    private TouchEventCallback touchCallback = new TouchEventCallback(){

        @Override
        public void onTouchDown() {
            if (BannerController.this.handler == null || BannerController.this.autoPlayRunnable == null) {
                return;
            }
            BannerController.this.pauseAutoPlay();
        }

        @Override
        public void onTouchUp() {
            BannerController.this.resumeAutoPlay();
        }
    };

    /**
     * bannerView must already be inflated, since its indicator container is set in onFinishInflate
     * and BannerIndicator calls getContext on it.
     */
    public BannerController(BannerView bannerView) {
        this.bannerView = bannerView;
        bannerView.setTouchEventCallback(this.touchCallback);
        this.indicator = new BannerIndicator(bannerView.getIndicatorContainer());
        this.items = new ArrayList<FeedItem>();
        this.createAutoPlayRunnable();
        this.registerAttachListener();
    }

    private void addPageChangeListener() {
        this.bannerView.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int currentItem = BannerController.this.bannerView.getViewPager().getCurrentItem();
                    int size = BannerController.this.items.size();
                    if (size > 1) {
                        // Jump back toward the middle when idle near either end
                        if (currentItem >= size * 4 - 1) {
                            // With 3 items the pager starts at 6 and reaching 11 lands on 5; both
                            // show item 2 because the shift is a whole number of rounds, and false
                            // makes it instant.
                            BannerController.this.bannerView.getViewPager().setCurrentItem(currentItem - size * 2, false);
                            return;
                        }
                        if (currentItem <= 0) {
                            // Page 0 becomes size * 2, e.g. 6 for 3 items, the same item with room
                            // to keep swiping back.
                            BannerController.this.bannerView.getViewPager().setCurrentItem(size * 2 + currentItem, false);
                            return;
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (!CollectionUtils.isEmpty(BannerController.this.items)) {
                    BannerController.this.indicator.selectIndicator(position, BannerController.this.items.size());
                }
            }
        });
    }

    private void createAutoPlayRunnable() {
        this.autoPlayRunnable = new Runnable(){

            @Override
            public void run() {
                // Re-evaluated each tick, so a pause or a drop to one item ends the chain at its
                // next run and leaves autoPlaying false for the next resume.
                BannerController.this.autoPlaying = BannerController.this.hasMultiplePages() && BannerController.this.autoPlayEnabled;
                if (BannerController.this.autoPlaying) {
                    int currentItem = BannerController.this.bannerView.getViewPager().getCurrentItem();
                    BannerController.this.bannerView.getViewPager().setCurrentItem(currentItem + 1, true);
                    BannerController.this.handler.postDelayed(BannerController.this.autoPlayRunnable, 4000L);
                }
            }
        };
    }

    private boolean hasMultiplePages() {
        return this.items != null && this.items.size() > 1;
    }

    private void pauseAutoPlay() {
        // Clearing autoPlaying lets the next resume pass scheduleAutoPlay's check and start a
        // fresh chain.
        this.autoPlayEnabled = false;
        this.autoPlaying = false;
        if (this.handler == null || this.autoPlayRunnable == null) {
            return;
        }
        this.handler.removeCallbacks(this.autoPlayRunnable);
    }

    private void registerAttachListener() {
        this.bannerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener(){

            @Override
            public void onViewAttachedToWindow(View view) {
                BannerController.this.resumeAutoPlay();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                BannerController.this.pauseAutoPlay();
            }
        });
    }

    private void resumeAutoPlay() {
        this.autoPlayEnabled = true;
        this.scheduleAutoPlay();
    }

    private void scheduleAutoPlay() {
        if (this.autoPlaying || !this.hasMultiplePages() || this.handler == null) {
            return;
        }
        // Removing first makes a repeated resume restart the 4000 ms wait instead of queuing a
        // second callback.
        this.handler.removeCallbacks(this.autoPlayRunnable);
        this.handler.postDelayed(this.autoPlayRunnable, 4000L);
    }

    private void setupAdapter() {
        BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(this.bannerView.getContext(), this.itemFactory);
        bannerPagerAdapter.setItems(this.items);
        this.bannerView.getViewPager().setAdapter(bannerPagerAdapter);
        // A single item has one page at 0; otherwise starting at size * 2, e.g. page 6 of 300 for
        // 3 items, shows item 0 with room both ways.
        if (this.items.size() == 1) {
            this.bannerView.getViewPager().setCurrentItem(0);
            return;
        }
        this.bannerView.getViewPager().setCurrentItem(this.items.size() * 2);
    }

    public void setBannerViewPagerSize(int width, int height) {
        this.bannerView.setViewPagerSize(width, height);
    }

    public void setItems(List<FeedItem> list) {
        if (CollectionUtils.isEmpty(list)) {
            this.bannerView.setVisibility(View.GONE);
            return;
        }
        this.bannerView.setVisibility(View.VISIBLE);
        // Stops the Runnable from advancing the pager while the list and adapter are replaced.
        this.pauseAutoPlay();
        this.items.clear();
        this.items.addAll(list);
        this.indicator.setCount(this.items.size());
        if (!this.pageChangeListenerAdded) {
            this.pageChangeListenerAdded = true;
            this.addPageChangeListener();
        }
        this.setupAdapter();
        this.resumeAutoPlay();
    }

    public interface TouchEventCallback {
        void onTouchDown();

        void onTouchUp();
    }

}
