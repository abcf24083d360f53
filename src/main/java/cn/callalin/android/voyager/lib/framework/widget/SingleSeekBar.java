/*
 * Draws a horizontal track and a bitmap thumb that the user drags to set a progress value between
 * 0 and max. The thumb's left edge drives everything. Touch moves it within the view, and progress
 * is its share of the free width (view width minus thumb width) scaled by max. setProgress does
 * the same mapping in reverse. The track is rebuilt on every layout and runs between the thumb's
 * centre positions at the two ends.
 */
package cn.callalin.android.voyager.lib.framework.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.callalin.android.voyager.lib.R;

public class SingleSeekBar extends View {
    private OnProgressListener progressListener;
    private Bitmap thumbBitmap;
    private Rect thumbRect;
    /**
     * Full bitmap bounds; thumbRect starts as a copy, so the thumb's top stays 0 and its bottom
     * stays the bitmap height.
     */
    private Rect bitmapBounds;
    private Rect trackRect;
    private int trackHeight;
    private Paint trackPaint;

    /**
     * Upper end of progress; setMax alone neither redraws nor moves the thumb.
     */
    private int max = 100;
    private int progress = 0;
    private boolean dragging = false;

    public SingleSeekBar(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public SingleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public SingleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setOnProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * With animate true, puts the thumb's left edge at progress / max of the free width and
     * redraws: width 500, thumb 50 and progress 40 of 100 give left 180. With false, only the
     * value is stored. Placing the thumb needs a measured width.
     */
    public void setProgress(int progress, boolean animate) {
        this.progress = progress;
        if (animate) {
            thumbRect.left = (int) ((float) this.progress / (float) max * (getMeasuredWidth() - thumbBitmap.getWidth()) + 0.5f);
            thumbRect.right = thumbRect.left + thumbBitmap.getWidth();
            invalidate();
        }
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SingleSeekBar, defStyleAttr, 0);
        int drawableId = a.getResourceId(R.styleable.SingleSeekBar_singleThumbDrawableRes, 0);
        a.recycle();

        thumbBitmap = BitmapFactory.decodeResource(getContext().getResources(), drawableId);
        // The track is 6dp thick, converted with the system display metrics.
        trackHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, Resources.getSystem().getDisplayMetrics()) + 0.5f);
        // The thumb resource must decode to a bitmap, because its size is read here and in every
        // later measure, layout and draw.
        bitmapBounds = new Rect(0, 0, thumbBitmap.getWidth(), thumbBitmap.getHeight());
        thumbRect = new Rect(bitmapBounds);
        trackPaint = new Paint();
        trackPaint.setAlpha(150);
        trackPaint.setColor(0xffeeeeee);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int newWidth = widthSize;
        int newHeight = heightSize;
        // When only a maximum size is offered, each side shrinks to the thumb bitmap's size.
        if (widthMode == MeasureSpec.AT_MOST) {
            newWidth = thumbBitmap.getWidth();
        }

        if (heightMode == MeasureSpec.AT_MOST) {
            newHeight = thumbBitmap.getHeight();
        }

        setMeasuredDimension(newWidth, newHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        trackRect = new Rect();
        // The track starts half a thumb width in from each side and is centred vertically: height
        // 60 and a track 18 thick give top 21 and bottom 39.
        trackRect.left = thumbBitmap.getWidth() / 2;
        trackRect.top = (getMeasuredHeight() - trackHeight) / 2;
        trackRect.right = getMeasuredWidth() - thumbBitmap.getWidth() / 2;
        trackRect.bottom = (getMeasuredHeight() - trackHeight) / 2 + trackHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(trackRect, trackPaint);
        canvas.drawBitmap(thumbBitmap, null, thumbRect, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Only a press on the thumb is claimed; returning true keeps the later MOVE events
                // coming.
                if (isOnThumb(event)) {
                    dragging = true;
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (dragging) {
                    dragging = false;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The thumb centres on the finger, rounded, and is then clamped so that it stays
                // fully inside the view.
                thumbRect.left = (int) (event.getX() - thumbBitmap.getWidth() / 2 + 0.5f);
                thumbRect.right = thumbRect.left + thumbBitmap.getWidth();
                if (thumbRect.left < 0) {
                    thumbRect.left = 0;
                    thumbRect.right = thumbRect.left + thumbBitmap.getWidth();
                }
                if (thumbRect.right > getMeasuredWidth()) {
                    thumbRect.right = getMeasuredWidth();
                    thumbRect.left = thumbRect.right - thumbBitmap.getWidth();
                }
                // Progress is recomputed and stored only when a listener is set, and the listener
                // fires only on a change: thumb left 225 with width 500 and thumb 50 gives 225 /
                // 450 of 100 = 50.
                if (progressListener != null) {
                    int measuredWidth = getMeasuredWidth();
                    int bitmapWidth = thumbBitmap.getWidth();
                    int thumbLeft = thumbRect.left;
                    int newProgress = (int) ((float) thumbLeft / (float) (measuredWidth - bitmapWidth) * max + 0.5f);
                    if (progress != newProgress) {
                        progressListener.onProgressChanged(newProgress);
                        progress = newProgress;
                    }
                }
                invalidate();
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Hit test against the thumb's current rectangle, inclusive on all edges, for presses only.
     */
    private boolean isOnThumb(MotionEvent event) {
        return event.getActionMasked() == MotionEvent.ACTION_DOWN && (
                event.getX() >= thumbRect.left
                        && event.getX() <= thumbRect.right
                        && event.getY() >= thumbRect.top
                        && event.getY() <= thumbRect.bottom);
    }

    /**
     * Gets each new progress value during a drag, before the field is updated.
     */
    public interface OnProgressListener {
        void onProgressChanged(int newProgress);
    }
}
