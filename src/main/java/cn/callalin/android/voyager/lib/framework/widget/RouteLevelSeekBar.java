/*
 * Draws a horizontal track with seven evenly spaced level nodes, text labels above them and a
 * bitmap thumb, and lets the user drag or tap to pick a level from 0 to 6. Geometry is built once
 * in onMeasure and then shared through trackRect, progressRect, thumbRect and stepWidth. Touch
 * moves the thumb freely and derives currentLevel from the thumb's centre. On release, the thumb
 * and the red progress snap back to that level's node. onDraw paints from the same shared state,
 * and the listener hears only level changes that come from touch.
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
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.util.DisplayUtils;

public class RouteLevelSeekBar extends View {
    /**
     * True when the thumb centre lies more than half a step past the previous node, so
     * currentLevel was rounded up to a node the thumb has not reached yet; onDraw then leaves that
     * node grey.
     */
    private boolean roundUp;
    private int centerY;
    private boolean dragging;
    private boolean moved;
    private boolean laidOut;
    private int labelOffset;
    private int nodeRadius;
    private OnNodeChangeListener nodeListener;

    private int leftOffset = 0;
    private int trackHeight = 0;
    private int stepWidth = 0;

    private RectF trackRect;
    private RectF progressRect;

    private Bitmap thumbBitmap;
    private Rect thumbRect;
    private Paint paint;
    /**
     * Zero-based level, kept within 0 to 6 by touch handling; each label shows its index plus one.
     */
    private int currentLevel;
    private int labelHeight;
    private int labelWidth;

    public RouteLevelSeekBar(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public RouteLevelSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public RouteLevelSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Returns the zero-based level, which changes during a drag, not only on release.
     */
    public int getCurrentNearIndex() {
        return currentLevel;
    }

    public void setOnNodeChangeListener(OnNodeChangeListener onNodeChangeListener) {
        this.nodeListener = onNodeChangeListener;
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RouteLevelSeekBar, defStyleAttr, 0);
        int drawableId = a.getResourceId(R.styleable.RouteLevelSeekBar_routeLevelSeekBarThumb, 0);
        a.recycle();

        thumbBitmap = BitmapFactory.decodeResource(getContext().getResources(), drawableId);
        thumbRect = new Rect();
        leftOffset = DisplayUtils.dpToPx(23.0F);
        trackHeight = DisplayUtils.dpToPx(8.0F);
        nodeRadius = DisplayUtils.dpToPx(7.0F);
        labelOffset = DisplayUtils.dpToPx(13.0F);
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setTextSize(DisplayUtils.spToPx(14.0F));
        paint.setFakeBoldText(true);
        // Label width is measured once from a sample label and used to centre every label, since
        // each label is one digit plus the same suffix.
        labelWidth = (int) paint.measureText("5级");
        Paint.FontMetrics fm = paint.getFontMetrics();
        labelHeight = (int) (fm.bottom - fm.ascent);
        trackRect = new RectF();
        progressRect = new RectF();
    }

    /**
     * Moves the red progress edge and the thumb onto the node for the level, rounding the thumb's
     * left edge to a pixel, and does not call the listener; callers pass 0 to 6. Before onMeasure
     * sets stepWidth it is zero, so the thumb sits on the first node until onMeasure re-applies
     * the level.
     */
    public void setLevel(int level) {
        this.currentLevel = level;
        progressRect.right = currentLevel * stepWidth + leftOffset;
        thumbRect.left = (int) (progressRect.right - thumbBitmap.getWidth() / 2 + 0.5f);
        thumbRect.right = thumbRect.left + thumbBitmap.getWidth();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // When only a maximum size is offered, each side becomes 88dp instead of the offered size.
        if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = DisplayUtils.dpToPx(88.0F);
        }
        if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = DisplayUtils.dpToPx(88.0F);
        }
        setMeasuredDimension(widthSize, heightSize);

        // Geometry is built once; laidOut stays false while either side is zero, so a zero-size
        // pass is retried on the next measure, but later size changes do not rebuild it.
        if (!laidOut) {
            int offset = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, Resources.getSystem().getDisplayMetrics()) + 0.5f);
            // The track top sits 55dp below the view top, and centerY is its vertical middle,
            // where nodes and the thumb are centred.
            centerY = trackHeight / 2 + offset;
            trackRect.set(leftOffset, offset,
                    getMeasuredWidth() - leftOffset, trackHeight + offset);
            progressRect.set(leftOffset, offset, leftOffset, offset + trackHeight);
            // Six gaps span the width between the side margins, and the int division truncates
            // first: width 300 with leftOffset 23 gives (300 - 46) / 6 = 42.
            stepWidth = (int) (((getMeasuredWidth() - leftOffset * 2) / 6) + 0.5f);
            // The thumb starts centred on the first node, which is level 0.
            thumbRect.set(leftOffset - thumbBitmap.getWidth() / 2,
                    centerY - thumbBitmap.getHeight() / 2,
                    leftOffset - thumbBitmap.getWidth() / 2 + thumbBitmap.getWidth(),
                    centerY - thumbBitmap.getHeight() / 2 + thumbBitmap.getHeight());
            if (widthSize > 0 && heightSize > 0)
                laidOut = true;
        }

        // Only levels above 0 are re-applied; level 0 already sits at leftOffset from the
        // thumbRect.set above.
        if (currentLevel > 0) {
            setLevel(currentLevel);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(0xffd3d3d3);
        canvas.drawRect(trackRect, paint);

        paint.setColor(0xffff2b00);
        canvas.drawRect(progressRect, paint);

        // Each of the nodes i = 0..6 sits stepWidth apart from leftOffset; a grey circle is drawn
        // first and painted over in red once the node is reached.
        for (int i = 0; i < 7; i++) {
            int cx = leftOffset + stepWidth * i;

            paint.setColor(0xffd3d3d3);
            canvas.drawCircle(cx, centerY, nodeRadius, paint);

            // The current level's label is red and the others dark grey, with the baseline at
            // labelOffset plus the text height.
            if (i == currentLevel)
                paint.setColor(0xffff2b00);
            else
                paint.setColor(0xff666666);
            canvas.drawText(String.valueOf(i + 1) + "级", cx - labelWidth / 2, labelOffset + labelHeight, paint);

            // Nodes below the level are always red; the current node is red only when it was not
            // reached by rounding up.
            if (i < currentLevel) {
                paint.setColor(0xffff2b00);
                canvas.drawCircle(cx, centerY, nodeRadius, paint);
            } else if (i == currentLevel) {
                if (!roundUp) {
                    paint.setColor(0xffff2b00);
                    canvas.drawCircle(cx, centerY, nodeRadius, paint);
                }
            }
        }

        // The thumb is drawn last so it covers the node beneath it.
        canvas.drawBitmap(thumbBitmap, null, thumbRect, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // A press starts a drag only on the thumb or near the track; returning true keeps
                // the later MOVE and UP events coming, and the parent is told not to take them.
                if (isOnThumb(event) || isOnTrack(event)) {
                    dragging = true;
                    moved = false;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    updateLevelFromTouch(event);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (dragging) {
                    dragging = false;
                }
                // On release, thumb and progress snap to the node of the last computed level, and
                // the parent may intercept again.
                thumbRect.left = leftOffset + stepWidth * currentLevel - thumbBitmap.getWidth() / 2;
                thumbRect.right = thumbRect.left + thumbBitmap.getWidth();
                progressRect.right = leftOffset + stepWidth * currentLevel;
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Moves follow the finger freely; snapping to a node waits for release.
                updateLevelFromTouch(event);
                invalidate();
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * The thumb and the progress edge follow the finger's x, clamped inside the view. The level is
     * the thumb centre's distance from leftOffset divided by stepWidth, plus one when the
     * remainder exceeds half a step. Example with leftOffset 23, stepWidth 42 and a thumb 20 wide:
     * x 120 gives left 110 and distance 97, so 97 / 42 = 2 remainder 13 and level 2. x 140 gives
     * distance 117, remainder 33 > 21, so level 3 with roundUp true.
     */
    private void updateLevelFromTouch(MotionEvent event) {
        int oldLevel = currentLevel;
        thumbRect.left = (int) (event.getX() - thumbBitmap.getWidth() / 2 + 0.5f);
        thumbRect.right = thumbRect.left + thumbBitmap.getWidth();
        progressRect.right = event.getX();
        // At the left edge the red progress shrinks to zero width.
        if (thumbRect.left < 0) {
            thumbRect.left = 0;
            thumbRect.right = thumbRect.left + thumbBitmap.getWidth();
            progressRect.right = progressRect.left;
        }
        // At the right edge the progress reaches the end of the track.
        if (thumbRect.right > getMeasuredWidth()) {
            thumbRect.right = getMeasuredWidth();
            thumbRect.left = thumbRect.right - thumbBitmap.getWidth();
            progressRect.right = getMeasuredWidth() - leftOffset;
        }
        currentLevel = (thumbRect.left - leftOffset + (thumbRect.right - thumbRect.left) / 2) / stepWidth;
        roundUp = (thumbRect.left - leftOffset + (thumbRect.right - thumbRect.left) / 2) % stepWidth > stepWidth / 2;
        currentLevel += roundUp ? 1 : 0;
        // Presses beyond the end nodes can give a level outside 0..6; clamping fixes that, and a
        // clamped level never counts as rounded up.
        if (currentLevel < 0 || currentLevel > 6) {
            currentLevel = Math.max(0, Math.min(6, currentLevel));
            roundUp = false;
        }
        // The listener hears only real changes, including one caused by the first press.
        if (currentLevel != oldLevel) {
            if (nodeListener != null) {
                nodeListener.onNodeChanged(currentLevel);
            }
        }
    }

    private boolean isOnThumb(MotionEvent event) {
        return event.getActionMasked() == MotionEvent.ACTION_DOWN && (
                event.getX() >= thumbRect.left
                        && event.getX() <= thumbRect.right
                        && event.getY() >= thumbRect.top
                        && event.getY() <= thumbRect.bottom);
    }

    /**
     * Accepts a press anywhere across the track's width, within a band taken from the thumb's
     * height and shifted up 5dp.
     */
    private boolean isOnTrack(MotionEvent event) {
        int offset = DisplayUtils.dpToPx(5.0F);
        return event.getActionMasked() == MotionEvent.ACTION_DOWN && (
                event.getX() >= trackRect.left
                        && event.getX() <= trackRect.right
                        && event.getY() >= thumbRect.top - offset
                        && event.getY() <= thumbRect.bottom - offset);
    }

    /**
     * Receives the new zero-based level during touch handling.
     */
    public interface OnNodeChangeListener {
        void onNodeChanged(int near);
    }
}
