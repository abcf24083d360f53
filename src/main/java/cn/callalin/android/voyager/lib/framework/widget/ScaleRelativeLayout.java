/*
 * A RelativeLayout that sets its own height from its width using a width:height ratio, given
 * either as two scales or as a "w:h" string. When it is one of several columns, the width used for
 * the ratio depends on whether the screen width minus the dividers splits evenly into those
 * columns.
 */
package cn.callalin.android.voyager.lib.framework.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.R;

public class ScaleRelativeLayout extends RelativeLayout {
    private float widthScale = 1f;
    private float heightScale = 1f;
    private String scaleRatio;
    /**
     * Number of columns this layout is one of; the attribute default of 1 replaces this initial 3.
     */
    private int spanCount = 3;
    private int spanDivider = 1;

    public ScaleRelativeLayout(Context context) {
        super(context);
        initAttributes(context, null, 0, 0);
    }

    public ScaleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    public ScaleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScaleRelativeLayout, defStyleAttr, defStyleRes);
        widthScale = typedArray.getFloat(R.styleable.ScaleRelativeLayout_relative_layout_width_scale, 1);
        heightScale = typedArray.getFloat(R.styleable.ScaleRelativeLayout_relative_layout_height_scale, 1);
        scaleRatio = typedArray.getString(R.styleable.ScaleRelativeLayout_relative_layout_scale_wh);
        // A "w:h" string with exactly two parts overrides both scale attributes. Parsing stops at
        // the first part that is not an integer, so a bad height part leaves the width already
        // replaced.
        if (StringUtils.isNotEmpty(scaleRatio)) {
            String[] ratioArr = scaleRatio.split(":");
            if (ratioArr != null && ratioArr.length == 2) {
                try {
                    widthScale = Integer.parseInt(ratioArr[0]);
                    heightScale = Integer.parseInt(ratioArr[1]);
                } catch (Exception e) {
                    // ignored
                }
            }
        }
        spanCount = typedArray.getInt(R.styleable.ScaleRelativeLayout_relative_layout_span_count, 1);
        spanDivider = typedArray.getDimensionPixelSize(R.styleable.ScaleRelativeLayout_relative_layout_span_divider, 0);

        // Non-positive scales fall back to 1, which keeps the ratio's division defined.
        if (widthScale <= 0)
            widthScale = 1;
        if (heightScale <= 0)
            heightScale = 1;

        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        // A single column uses the offered width directly and rounds the height to the nearest
        // pixel.
        if (spanCount == 1) {
            int measureHeight = (int) (measureWidth * heightScale / widthScale + 0.5f);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY);
        } else {
            // 要考虑分割线
            int initWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            // Whether columns split evenly is checked on the full screen width minus the dividers
            // between columns, not on the offered width.
            int availableWidth = initWidth - (spanCount - 1) * spanDivider;
            int measureHeight;

            boolean divide = availableWidth % spanCount == 0;
            // When the columns split evenly, the offered width is used as it is.
            if (divide) {
                measureHeight = (int) (measureWidth * heightScale / widthScale + 0.5f);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY);
            } else {
                // (6.xx) = 7
                int newWidth = availableWidth / spanCount + 1;
                // Otherwise the width used is one more than the truncated column width: screen
                // 1080, 3 columns and 2px dividers give 1076, then 1076 / 3 = 358, so 359, and a
                // 1:1 ratio gives height 359.
                measureHeight = (int) (newWidth * heightScale / widthScale + 0.5f);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY);
            }
        }
        // The computed height is passed down as EXACTLY, so children are measured within it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
