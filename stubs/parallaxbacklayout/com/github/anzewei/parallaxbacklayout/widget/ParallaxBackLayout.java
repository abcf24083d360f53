/*
 * Stand-in for ParallaxBackLayout (not served): wraps an activity's content; dragging from the
 * left edge moves the content right over the activity below (drawn by the background view),
 * and letting go past a third of the width finishes the activity.
 */
package com.github.anzewei.parallaxbacklayout.widget;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.github.anzewei.parallaxbacklayout.transform.ITransform;

public class ParallaxBackLayout extends FrameLayout {

    public interface IBackgroundView {
        void draw(Canvas canvas);

        boolean canGoBack();
    }

    private Activity activity;
    private View content;
    private IBackgroundView backgroundView;
    private boolean enableGesture = true;
    private int edgeFlag;
    private int edgeMode;
    private int layoutType;
    private float downX;
    private boolean dragging;

    public ParallaxBackLayout(Activity activity) {
        super(activity);
        setWillNotDraw(false);
    }

    public void setEdgeFlag(int edgeFlag) {
        this.edgeFlag = edgeFlag;
    }

    public void setEdgeMode(int edgeMode) {
        this.edgeMode = edgeMode;
    }

    public void setLayoutType(int layoutType, ITransform transform) {
        this.layoutType = layoutType;
    }

    public void setEnableGesture(boolean enableGesture) {
        this.enableGesture = enableGesture;
    }

    public void setBackgroundView(IBackgroundView backgroundView) {
        this.backgroundView = backgroundView;
    }

    /** Moves the window's content into this layout, and this layout into the window. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    private int edgeSize() {
        return (int) (20 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enableGesture || content == null || backgroundView == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            dragging = downX < edgeSize() && backgroundView.canGoBack();
        }
        return dragging && event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getX() - downX > edgeSize() / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        float offset = Math.max(0, event.getX() - downX);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(offset);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (offset > getWidth() / 3f && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    activity.finish();
                } else {
                    content.setTranslationX(0);
                    invalidate();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (content != null && content.getTranslationX() > 0 && backgroundView != null) {
            backgroundView.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }
}
