/*
 * Makes a ViewPager's height follow the height of the first child inside each page container.
 * initHeightOnLayout records every container with its content height, sizes the pager to the
 * content of child 0 once that height is positive, and then attaches the page-change listener.
 * During a swipe, that listener picks the two containers nearest the scroll position and
 * interpolates the pager height between their content heights. After each normal measure,
 * onMeasure writes the recorded heights back onto the content views. Every child must be a
 * ViewGroup with at least one child.
 */
package cn.callalin.android.voyager.lib.framework.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 解决ViewPager中每一页内容高度不同时，ViewPager高度不能自适应问题
 * <p>
 * 滑动过程中高度在相邻两页之间平滑过渡
 * <p>
 */
public class WrapHeightViewPager extends ViewPager {
    // 每一页高度

    private List<Integer> pageHeights = new ArrayList<>();

    // 记录高度时对应的页面
    private List<View> pageViews = new ArrayList<>();

    // 滑动的监听
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (getChildCount() == 0)
                return;

            // 滑动viewPager过程中动态改变mViewPager的高度
            ViewGroup cLay = childNearLeft(getPaddingLeft() + getScrollX() - positionOffsetPixels);
            ViewGroup nLay = childNearLeft(cLay.getLeft() + getWidth() - getPaddingLeft() - getPaddingRight() + getPageMargin());
            // When only one container is near, for example on the last page, there is nothing to
            // interpolate.
            if (nLay == cLay)
                return;

            int currentHeight = cLay.getChildAt(0).getHeight();
            int nextHeight = nLay.getChildAt(0).getHeight();

            // With a current height of 400, a next height of 600 and an offset of 0.25, this gives
            // 400 + 200 × 0.25 + 0.5 = 450.5, which truncates to 450. The added 0.5 rounds to the
            // nearest pixel.
            int height = (int) (currentHeight + (nextHeight - currentHeight) * positionOffset + 0.5f);
            getLayoutParams().height = height;
            setLayoutParams(getLayoutParams());
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    /**
     * Returns the child whose left edge is closest to `left`. On a tie the earlier child wins, and
     * the result is null with no children.
     */
    private ViewGroup childNearLeft(int left) {
        ViewGroup nearest = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (nearest == null || Math.abs(child.getLeft() - left) < Math.abs(nearest.getLeft() - left)) {
                nearest = (ViewGroup) child;
            }
        }
        return nearest;
    }

    public WrapHeightViewPager(Context context) {
        this(context, null);

    }

    public WrapHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * view 在 onLayout 后再走这里
     */
    public void initHeightOnLayout() {
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getChildCount() > 0) {

                    // 记录每一页的高度
                    pageHeights.clear();
                    pageViews.clear();
                    for (int i = 0; i < getChildCount(); i++) {
                        ViewGroup child = (ViewGroup) getChildAt(i);
                        int height = child.getChildAt(0).getHeight();
                        pageHeights.add(height);
                        pageViews.add(child);
                    }


                    ViewGroup child = (ViewGroup) getChildAt(0);
                    int height = child.getChildAt(0).getHeight();

                    // A zero height means the content is not laid out yet. The listener then stays
                    // registered and tries again on the next layout pass.
                    if (height > 0) {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        getLayoutParams().height = height;
                        setLayoutParams(getLayoutParams());
                        refreshPageListener();

                    }
                }
            }
        };

        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }


    /**
     * 刷新监听器
     */
    public void refreshPageListener() {
        if (isInEditMode()) {
            return;
        }
        // Removing before adding keeps repeated calls from registering the listener more than
        // once.
        removeOnPageChangeListener(pageChangeListener);
        addOnPageChangeListener(pageChangeListener);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 每次进行onMeasure的时候，对每一页内容的高度进行重置
        if (isInEditMode() || getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // pageHeights is filled only by the layout listener. Pages it did not record keep
            // their heights.
            try {
                for (int i = 0; i < getChildCount(); i++) {
                    int idx = pageViews.indexOf(getChildAt(i));
                    // A zero recorded height is not forced onto the view. Any exception here, such
                    // as a failed cast, is swallowed, so the measure still completes.
                    if (idx >= 0 && pageHeights.get(idx) > 0) {
                        ((ViewGroup) getChildAt(i)).getChildAt(0).getLayoutParams().height = pageHeights.get(idx);
                        ((ViewGroup) getChildAt(i)).getChildAt(0).setLayoutParams(((ViewGroup) getChildAt(i)).getChildAt(0).getLayoutParams());
                    }
                }
            } catch (Exception e) {

            }
        }
    }

}
