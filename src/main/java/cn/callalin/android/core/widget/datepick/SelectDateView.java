/*
 * Draws a vertical wheel of strings where the item at selectedIndex sits at the centre, and items
 * shrink and fade with distance from it. Finger drags move scrollOffset. Once a drag passes half
 * an item spacing, the selection moves by one and the offset is reduced by one spacing. After
 * release, a Timer ticks every 10 ms and posts to a Handler, which eases the offset back to zero
 * and then reports the selected string to the OnChangeListener. Nothing reassigns cyclic, so it
 * stays true: selection moves by rotating the caller's list in place, and the centre index stays
 * put.
 */
package cn.callalin.android.core.widget.datepick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.callalin.android.core.utils.DimensionUtils;
import cn.callalin.android.framework.core.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SelectDateView extends View {
    // 条目之间距离系数
    private static final float SPACE_SCALE = 2.8F;

    private int contentColor;

    private int minItemHeight;
    private float minTextSize, maxTextSize;
    private float minAlpha = 120, maxAlpha = 255;

    private float lastTouchY;
    private int viewWidth;
    private int viewHeight;

    private boolean measured = false;

    private List<String> dataList;

    // 选中的位置
    private int selectedIndex = 0;

    /**
     * Pixel distance of the centre item from the view's vertical middle; positive means shifted
     * down.
     */
    private float scrollOffset;

    private TimerTask scrollTask;
    /**
     * The Timer thread only posts messages, and updateScroll runs on the thread whose looper the
     * Handler captured when this view was built.
     */
    private Handler scrollHandler;
    private Timer timer;

    // 选中的条目文本
    private Paint selectedPaint;
    private Paint.FontMetricsInt selectedFontMetrics;
    // 未选中的条目文本
    private Paint unselectedPaint;
    private Paint.FontMetricsInt unselectedFontMetrics;

    // 选中的时间变化的回调
    private OnChangeListener changeListener;

    // 是否循环滚动
    private boolean cyclic = true;

    /**
     * Holds the view weakly; once the view is collected, pending ticks do nothing.
     */
    static class ScrollHandler extends Handler {
        WeakReference<SelectDateView> viewRef;

        ScrollHandler(SelectDateView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            SelectDateView view = viewRef.get();
            if (view != null) {
                view.updateScroll();
            }
        }
    }

    class ScrollTask extends TimerTask {
        Handler handler;

        ScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            this.handler.sendEmptyMessage(0);
        }
    }

    public SelectDateView(Context context) {
        this(context, null);
    }

    public SelectDateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * The FontMetricsInt objects created here are refilled in each draw after the text size
     * changes, rather than allocated per frame.
     */
    private void initPaints() {
        this.minItemHeight = DimensionUtils.dipToPixel(20.0F);
        contentColor = getResources().getColor(R.color.core__date_picker_content_color);

        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setColor(contentColor);

        unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unselectedPaint.setStyle(Paint.Style.FILL);
        unselectedPaint.setTextAlign(Paint.Align.CENTER);
        unselectedPaint.setColor(contentColor);

        this.scrollHandler = new ScrollHandler(this);
        this.timer = new Timer();

        selectedFontMetrics = selectedPaint.getFontMetricsInt();
        unselectedFontMetrics = unselectedPaint.getFontMetricsInt();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.viewHeight = getMeasuredHeight();
        this.viewWidth = getMeasuredWidth();

        // Example: 700 px tall gives max 100, min ≈45.5, and item spacing (SPACE_SCALE × min)
        // ≈127.3 px. 20 dp is the lower bound for the larger size.
        maxTextSize = Math.max(viewHeight / 7F, minItemHeight);
        minTextSize = maxTextSize / 2.2F;

        measured = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (measured && dataList != null && !dataList.isEmpty()) {
            drawItems(canvas);
        }
    }

    private void drawItems(Canvas canvas) {
        // Size and alpha both interpolate by scaleFor, so the centre item shrinks as it is dragged
        // away from the middle.
        float scale = scaleFor(viewHeight / 4F, scrollOffset);
        float textSize = scale * (maxTextSize - minTextSize) + minTextSize;
        selectedPaint.setTextSize(textSize);
        // setAlpha overrides the alpha of any color passed to setColor.
        selectedPaint.setAlpha((int) (minAlpha + scale * (maxAlpha - minAlpha)));
        float x = viewWidth / 2F;
        float y = (float) (viewHeight / 2.0 + scrollOffset);

        selectedPaint.getFontMetricsInt(selectedFontMetrics);
        // Subtracting the midpoint of top and bottom centres the glyphs vertically on y, not their
        // baseline.
        float baseline = (float) (y - (selectedFontMetrics.bottom / 2.0 + selectedFontMetrics.top / 2.0));

        if (dataList.size() > selectedIndex) {
            canvas.drawText(dataList.get(selectedIndex), x, baseline, selectedPaint);
        }

        // At most 10 neighbours are drawn on each side; farther ones would sit well outside the
        // scale range anyway.
        for (int i = 1; selectedIndex - i >= 0 && i <= 10; i++) {
            drawItem(canvas, i, -1);
        }
        for (int i = 1; selectedIndex + i < dataList.size() && i <= 10; i++) {
            drawItem(canvas, i, 1);
        }
    }

    private void drawItem(Canvas canvas, int index, int direction) {
        float space = SPACE_SCALE * minTextSize;
        // Distance from the middle: dragging down (positive offset) brings items above (direction
        // −1) closer and pushes items below away.
        float y = direction * scrollOffset + space * index;

        float scale = scaleFor(viewHeight / 4F, y);
        float textSize = scale * (maxTextSize - minTextSize) + minTextSize;
        unselectedPaint.setTextSize(textSize);
        unselectedPaint.setAlpha((int) (minAlpha + scale * (maxAlpha - minAlpha)));

        // Converts that distance into a screen y by placing it above or below the vertical middle.
        y = (float) (direction * y + viewHeight / 2.0);
        float x = (float) (viewWidth / 2.0);

        unselectedPaint.getFontMetricsInt(unselectedFontMetrics);
        float baseline = (float) (y - (unselectedFontMetrics.bottom / 2.0 + unselectedFontMetrics.top / 2.0));
        canvas.drawText(dataList.get(this.selectedIndex + direction * index), x, baseline, unselectedPaint);
    }

    private float scaleFor(float base, float space) {
        // 1 − (d/base)² clamped at 0. Example with base 175 and d 127.3: 1 − 0.529 = 0.471, so
        // text ≈71 px and alpha ≈183.
        float scale = (float) (1.0 - Math.pow(space / base, 2.0));
        return !(scale < 0) ? scale : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onDrag(event.getY());
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp();
                break;
        }
        // Consuming every event keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }

    private void onDrag(float dy) {
        // Receives absolute y and uses lastTouchY to form the delta.
        scrollOffset += (dy - lastTouchY);
        if (scrollOffset > minTextSize * SPACE_SCALE / 2) {
            if (!cyclic && selectedIndex == 0) {
                lastTouchY = dy;
                invalidate();
                return;
            }
            if (!cyclic) {
                selectedIndex--;
            }
            // Moving the last item to the front shifts every entry down by one index, so the item
            // above becomes the one at selectedIndex.
            rotateBackward();
            // Keeps drawing continuous: with spacing 127.3, an offset of 70 becomes −57.3 with the
            // next item now centred.
            scrollOffset -= minTextSize * SPACE_SCALE;
        } else if (scrollOffset < -SPACE_SCALE * minTextSize / 2) {
            if (!cyclic && selectedIndex == dataList.size() - 1) {
                lastTouchY = dy;
                invalidate();
                return;
            }
            if (!cyclic) {
                selectedIndex++;
            }
            rotateForward();
            scrollOffset += minTextSize * SPACE_SCALE;
        }

        lastTouchY = dy;
        invalidate();
    }

    private void onTouchDown(MotionEvent event) {
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }

        lastTouchY = event.getY();
    }

    private void onTouchUp() {
        if (Math.abs(scrollOffset) < 0.0001) {
            scrollOffset = 0;
        }
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }

        // Restarts the settle animation from the current offset; onTouchDown cancels it when a new
        // gesture starts.
        scrollTask = new ScrollTask(scrollHandler);
        timer.schedule(scrollTask, 0, 10);
    }

    public void updateScroll() {
        // Moves 10 px toward zero per tick, snapping once within 10. Example: 35 → 25 → 15 → 5 →
        // 0. The listener fires only on the tick that still owns scrollTask, so late queued
        // messages do not repeat it.
        if (Math.abs(scrollOffset) < 10) {
            scrollOffset = 0;
            if (scrollTask != null) {
                scrollTask.cancel();
                scrollTask = null;

                if (changeListener != null) {
                    changeListener.onChanged(dataList.get(selectedIndex));
                }
            }
        } else {
            scrollOffset -= (scrollOffset / Math.abs(scrollOffset)) * 10;
        }
        invalidate();
    }

    /**
     * Rotates the list so the chosen item ends at index size/2, leaving equal room on each side.
     * Example with 60 minutes and index 5: offset 25, so 25 backward rotations put "05" at index
     * 30.
     */
    public void setSelected(int index) {
        this.selectedIndex = index;

        if (cyclic) {
            int offset = dataList.size() / 2 - selectedIndex;
            if (offset < 0) {
                for (int i = 0; i < -offset; i++) {
                    rotateForward();
                    this.selectedIndex--;
                }
            } else if (offset > 0) {
                for (int i = 0; i < offset; i++) {
                    rotateBackward();
                    this.selectedIndex++;
                }
            }
        }
        invalidate();
    }

    /**
     * Mutates the list from setDataList in place, so that list must support remove and add, as the
     * ArrayLists built by the dialog do.
     */
    private void rotateForward() {
        if (cyclic) {
            String data = dataList.get(0);
            dataList.remove(0);
            dataList.add(data);
        }
    }

    private void rotateBackward() {
        if (cyclic) {
            String data = dataList.get(dataList.size() - 1);
            dataList.remove(dataList.size() - 1);
            dataList.add(0, data);
        }
    }

    /**
     * Linear search by equals; with no match, the selection and list order stay as they were.
     * Needs setDataList to have been called first.
     */
    public void setSelected(String data) {
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).equals(data)) {
                setSelected(i);
                break;
            }
        }
    }

    public String getCurrentSelected() {
        return dataList.get(selectedIndex);
    }

    /**
     * Stores the reference without copying and does not reset selectedIndex; callers follow with
     * setSelected.
     */
    public void setDataList(List<String> dataList) {
        this.dataList = dataList;
    }

    public void setColor(int color) {
        contentColor = color;
        selectedPaint.setColor(color);
        unselectedPaint.setColor(color);
        invalidate();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.changeListener = listener;
    }

    public interface OnChangeListener {
        void onChanged(String data);
    }

}
