/*
 * An image view whose height is always its offered width times heightScale over widthScale; the
 * ratio comes from layout attributes or from setScale.
 */
package cn.callalin.android.voyager.lib.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import cn.callalin.android.voyager.lib.R;

public class ScaleImageView extends AppCompatImageView {
    private float widthScale = 1;
    private float heightScale = 1;

    public ScaleImageView(Context context) {
        super(context);
        initAttributes(context, null, 0, 0);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScaleImageView, defStyleAttr, defStyleRes);
        widthScale = typedArray.getFloat(R.styleable.ScaleImageView_width_scale, 1);
        heightScale = typedArray.getFloat(R.styleable.ScaleImageView_height_scale, 1);

        // A zero scale from the attributes becomes 1, so values from the layout never divide by
        // zero.
        if (widthScale == 0)
            widthScale = 1;
        if (heightScale == 0)
            heightScale = 1;

        typedArray.recycle();
    }

    /**
     * Stores the new ratio and requests a layout so that onMeasure applies it.
     */
    public void setScale(float widthScale, float heightScale) {
        this.widthScale = widthScale;
        this.heightScale = heightScale;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The width is the spec size whatever its mode, and the height is truncated: width 300
        // with scales 16 and 9 gives 300 * 9 / 16 = 168.75, so 168.
        setMeasuredDimension(measureWidth, (int) (measureWidth * heightScale / widthScale));
    }
}
