/*
 * A FrameLayout whose measured height is capped by the max_height styleable attribute. A value of
 * 0, which is also the default when the attribute is absent, means no cap. onMeasure tightens the
 * height spec before the children are measured, then clamps the final height again.
 */
package cn.callalin.android.voyager.lib.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.callalin.android.voyager.lib.R;

public class MaxHeightFrameLayout extends FrameLayout {

    private int maxHeight = 0;

    public MaxHeightFrameLayout(Context context) {
        this(context, null);
    }

    public MaxHeightFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readStyleable(context, attrs, defStyleAttr);
    }

    private void readStyleable(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightFrameLayout, defStyleAttr, 0);
        if (a.hasValue(R.styleable.MaxHeightFrameLayout_max_height)) {
            // Adds 0.5 before truncating to round the dimension to the nearest pixel, so 120.6px
            // becomes 121 and 120.4px becomes 120.
            this.maxHeight = (int) (a.getDimension(R.styleable.MaxHeightFrameLayout_max_height, 0) + 0.5f);
        }
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED spec, or a size above the cap, is replaced with AT_MOST maxHeight so the
        // children are measured within the limit. An EXACTLY or AT_MOST spec at or below the cap
        // passes through unchanged.
        if (maxHeight > 0 && (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                || MeasureSpec.getSize(heightMeasureSpec) > maxHeight)) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        if (maxHeight > 0) {
            // The layout then reports its measured height, capped at maxHeight.
            setMeasuredDimension(getMeasuredWidth(), Math.min(getMeasuredHeight(), maxHeight));
        }
    }
}
