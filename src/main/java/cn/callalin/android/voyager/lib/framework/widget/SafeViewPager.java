/*
 * A ViewPager whose paging can be switched off, and which treats any Throwable from its own touch
 * or hover handling as an event it did not consume.
 */
package cn.callalin.android.voyager.lib.framework.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SafeViewPager extends ViewPager {
    private boolean scrollEnabled = true;

    public SafeViewPager(Context context) {
        super(context);
    }

    public SafeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When false, intercept, touch and hover calls return false without reaching the ViewPager, so
     * swipes are ignored.
     */
    public void setScrollEnable(boolean enable) {
        this.scrollEnabled = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Any Throwable, errors included, ends in false here.
        try {
            return scrollEnabled && super.onInterceptTouchEvent(ev);
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        try{
            return scrollEnabled && super.onTouchEvent(motionEvent);
        }catch (Throwable e){
            return false;
        }
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        try{
            return scrollEnabled && super.onInterceptHoverEvent(event);
        }catch (Throwable e){
            return false;
        }
    }
}
