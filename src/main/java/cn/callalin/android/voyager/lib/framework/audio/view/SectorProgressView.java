/*
 * Draws a circular progress arc: a translucent track spanning 270° from 135°, leaving a gap at the
 * bottom, with a white arc over it sized by progress 0 to 100. startAnimation drains the white arc
 * to zero in steps every 16 ms and hides the track while it runs. Each step reports the percent to
 * a DismissCallback, and onDismiss fires on reaching zero. When the drain ends, the track shows
 * again with progress at 0.
 */
package cn.callalin.android.voyager.lib.framework.audio.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.callalin.android.core.config.CallalinConfig;

public class SectorProgressView extends View {

    /**
     * True while the drain animation runs; it hides the track and marks the animation as active.
     */
    private boolean dismissed;

    private Paint paint;
    private float startAngle, sweepAngle;
    private float strokeWidth;
    private int trackColor;
    private RectF arcBounds;
    private int progress;
    /**
     * step is the number of degrees removed per frame; remainingSweep is the white arc left in the
     * drain.
     */
    private float step, remainingSweep;
    private float fullSweep;
    private DismissCallback dismissCallback;

    public SectorProgressView(Context context) {
        super(context);

        initView();
    }

    public SectorProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public SectorProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    @TargetApi(21)
    public SectorProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView();
    }

    private void initView() {
        dismissed = false;
        progress = 100;
        trackColor = 0x4CFFFFFF;
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(trackColor);
        startAngle = 135;
        sweepAngle = 270;
        fullSweep = sweepAngle;
        remainingSweep = sweepAngle;
        // A stroke one density-independent pixel wide.
        strokeWidth = CallalinConfig.getContext().getResources().getDisplayMetrics().density * 1;
        paint.setStrokeWidth(strokeWidth);
        // 270 * 16 / 500 = 8.64°, so a full arc drains in about 500 ms of 16 ms frames.
        step = 270 * 16f / 500;
    }

    public void setProgress(int progress) {
        // Values are kept within 0 to 100.
        this.progress = Math.max(0, Math.min(progress, 100));
        invalidate();
    }

    /**
     * 设置扇形背景色
     */
    public void setColor(int color) {
        trackColor = color;
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawSector(canvas);
    }

    private void drawSector(Canvas canvas) {
        // Computed once from the measured width and inset by half the stroke so the line isn't
        // clipped at the edges.
        if (arcBounds == null) {
            int w = getMeasuredWidth();
            if (w > 0) {
                float offset = strokeWidth * 0.5f;
                arcBounds = new RectF(offset, offset, w - offset, w - offset);
            }
        }
        if (arcBounds != null) {
            if (!dismissed) {
                paint.setColor(trackColor);
                canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
            }
            // 进度条
            paint.setColor(0xFFFFFFFF);
            // For example, progress 40 draws 270 * 40 / 100 = 108° of white.
            canvas.drawArc(arcBounds, startAngle, (sweepAngle * progress / 100f), false, paint);
        }
    }

    public void startAnimation() {
        // When a drain is already running, this only resets the remaining sweep and lets the
        // existing loop continue, rather than starting a second one.
        boolean running = dismissed;
        remainingSweep = sweepAngle * progress / 100f;
        fullSweep = sweepAngle;
        dismissed = true;
        if (!running) {
            animateStep();
        }
    }

    private void animateStep() {
        // Truncates toward zero. Starting from 270°, after 31 steps 2.16° remains, which gives
        // percent 0 and ends the drain on the 32nd call. A negative remainder gives a negative
        // percent, which setProgress clamps while the callback receives it as is.
        int percent = (int) (remainingSweep * 100f / fullSweep);
        setProgress(percent);
        if (dismissCallback != null) {
            dismissCallback.onProgress(percent);
            if (percent <= 0) {
                dismissCallback.onDismiss();
            }
        }
        if (percent <= 0) {
            dismissed = false;
            return;
        }
        remainingSweep -= step;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animateStep();
            }
        }, 16);
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public interface DismissCallback {
        public void onProgress(int percent);

        public void onDismiss();
    }

}
