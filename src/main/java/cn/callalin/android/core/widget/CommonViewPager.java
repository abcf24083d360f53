/*
 * ViewPager whose swiping can be switched off at runtime. When scrollable is false, both touch
 * hooks return false without calling the parent, so the pages stay put while child views still
 * receive touches.
 */
package cn.callalin.android.core.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.callalin.android.core.utils.LogUtils;

public class CommonViewPager extends ViewPager {

    private static final String TAG = CommonViewPager.class.getSimpleName();
    // if true will let onTouchEvent handle the touch event
    private boolean scrollable = true;

    public CommonViewPager(Context context) {
        super(context);
    }

    public CommonViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Any exception from the parent's handling is logged, and the event is then reported as
        // not consumed.
        boolean result = false;
        try {
            if (scrollable) {
                result = super.onTouchEvent(event);
            }
        } catch (Exception exception) {
            LogUtils.error(TAG, "Exception in onTouchEvent");
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        // Only IllegalArgumentException is caught here; other exceptions propagate to the caller.
        try {
            if (scrollable) {
                result = super.onInterceptTouchEvent(ev);
            }
        } catch (IllegalArgumentException exception) {
            LogUtils.info(TAG, "Exception in onInterceptTouchEvent", exception);
        }
        return result;
    }
}
