/*
 * Changes how AppBarLayout behaves in a coordinator layout. The app bar never consumes a fling
 * before the scrolling child. The scroll type reported to the base behavior when nested scrolling
 * stops depends on whether touch scrolling or a fling came last. A finger press during a fling
 * stops the header's scroller and ignores nested scrolling until the scroll stops. snapEnabled,
 * flinging and blockScroll are set by the nested-scroll callbacks and by touch interception, and
 * onStopNestedScroll resets the latter two.
 */
package cn.callalin.android.voyager.lib.framework.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.lang.reflect.Field;

public class SnapAppBarLayoutBehavior extends AppBarLayout.Behavior {
    /**
     * Cleared by any touch-driven pre-scroll and set again when a nested fling starts.
     */
    private boolean snapEnabled = true;
    private boolean flinging;
    private boolean blockScroll;

    public SnapAppBarLayoutBehavior() {
    }

    public SnapAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning false means the app bar never consumes a fling before the child sees it.
     */
    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, View target, int type) {
        if (!snapEnabled) {
            // With snapping off, the base behavior is always told the stop is non-touch (type 1).
            super.onStopNestedScroll(coordinatorLayout, appBarLayout, target, 1);
        } else {
            // Report the opposite scroll type (0 = touch, 1 = non-touch) to the base behavior
            int scrollState;
            if (type == 0) {
                scrollState = 1;
            } else {
                scrollState = 0;
            }
            super.onStopNestedScroll(coordinatorLayout, appBarLayout, target, scrollState);
        }
        flinging = false;
        blockScroll = false;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, View target, int dx, int dy, int[] consumed, int type) {
        // Type 0 marks touch scrolling and type 1 non-touch scrolling such as a fling.
        if (type == 0) {
            snapEnabled = false;
        }
        if (type == 1) {
            flinging = true;
        }
        // While blockScroll is set, scroll deltas are not passed to the base behavior, so the app
        // bar stays still.
        if (!blockScroll) {
            super.onNestedPreScroll(coordinatorLayout, appBarLayout, target, dx, dy, consumed, type);
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        if (!blockScroll) {
            super.onNestedScroll(coordinatorLayout, appBarLayout, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        }
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        snapEnabled = true;
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    public boolean abortFlingOnTouch(CoordinatorLayout coordinatorLayout, AppBarLayout abl, MotionEvent ev) {
        // blockScroll copies flinging on every intercepted event, so a touch during a fling blocks
        // nested scrolling until onStopNestedScroll clears both.
        blockScroll = false;
        if (flinging) {
            blockScroll = true;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Stop the header's running fling animation
            Object headerScrollerField = getFieldValue(this, "mScroller");
            // If the field is missing or is not an OverScroller, nothing is aborted and
            // interception goes on.
            if (headerScrollerField != null && headerScrollerField instanceof OverScroller) {
                OverScroller headerScroller = (OverScroller) headerScrollerField;
                headerScroller.abortAnimation();
            }
        }
        // Whether to intercept is still decided by the base behavior.
        return super.onInterceptTouchEvent(coordinatorLayout, abl, ev);

    }

    /**
     * Reads a private field declared two classes above the runtime class, which for a direct
     * instance is the parent of AppBarLayout.Behavior; any reflection failure prints the trace and
     * returns null.
     */
    private Object getFieldValue(Object o, String fieldName) {
        Object headerScrollerField = null;
        try {
            Field headerScrollerFiel = o.getClass().getSuperclass().getSuperclass().getDeclaredField(fieldName);
            headerScrollerFiel.setAccessible(true);
            headerScrollerField = headerScrollerFiel.get(o);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return headerScrollerField;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        return abortFlingOnTouch(parent, child, ev);
    }
}
