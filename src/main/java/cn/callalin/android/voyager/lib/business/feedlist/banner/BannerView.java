/*
 * A frame layout that holds the banner's ViewPager and dot container, found by id after inflation,
 * and reports the start and end of each touch gesture to a callback before handing the event on as
 * usual.
 */
package cn.callalin.android.voyager.lib.business.feedlist.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.callalin.android.voyager.lib.R;

public class BannerView
extends FrameLayout {
    private LinearLayout indicatorContainer;
    private BannerController.TouchEventCallback touchEventCallback;
    private ViewPager viewPager;

    /**
     * Only the attribute-set constructor is defined, so code creating the view needs an
     * AttributeSet; children are found in onFinishInflate.
     */
    public BannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setViewPagerSize(int width, int height) {
        // Changes the existing layout params in place and does nothing if the pager has none yet.
        if (this.viewPager.getLayoutParams() != null) {
            this.viewPager.getLayoutParams().width = width;
            this.viewPager.getLayoutParams().height = height;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // The callback runs before the event is passed on, so auto-play pauses even when the pager
        // consumes the touch. Cancel also resumes auto-play when a parent takes over the gesture.
        switch (motionEvent.getAction()) {
            // getAction() is compared without masking, so secondary-pointer events reach only this
            // default branch.
            default: {
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                if (this.touchEventCallback == null) break;
                this.touchEventCallback.onTouchDown();
                break;
            }
            case MotionEvent.ACTION_UP: 
            case MotionEvent.ACTION_CANCEL: {
                if (this.touchEventCallback == null) break;
                this.touchEventCallback.onTouchUp();
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Until this runs both getters return null, so a BannerController must be built after
        // inflation.
        this.viewPager = (ViewPager)this.findViewById(R.id.view_pager);
        this.indicatorContainer = (LinearLayout)this.findViewById(R.id.ll_indicator_container);
    }

    public void setTouchEventCallback(BannerController.TouchEventCallback touchEventCallback) {
        this.touchEventCallback = touchEventCallback;
    }

    public LinearLayout getIndicatorContainer() {
        return this.indicatorContainer;
    }

    public ViewPager getViewPager() {
        return this.viewPager;
    }
}
