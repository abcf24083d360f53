/*
 * Custom view that draws a three-bar GPS strength indicator. setSignalNum stores the status and
 * triggers a redraw. onDraw paints the bars left to right, with their bottoms on the measured
 * height. Each bar asks getBarColor whether the current status lights it green or leaves it white.
 */
package cn.callalin.android.voyager.lib.business.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.callalin.android.voyager.lib.business.map.controller.GpsStatusController;
import cn.callalin.android.voyager.lib.util.DisplayUtils;

public class GpsSignalView extends View {
    /**
     * Gap and bar width are in pixels, converted from dp once per instance; bar n starts at x =
     * (n-1)*(barWidth+spacing).
     */
    private int spacing = DisplayUtils.dpToPx(2.0F);
    private int barWidth = DisplayUtils.dpToPx(3.0F);
    /**
     * Starts at NONE, so all three bars draw white until a status is set.
     */
    private GpsStatusController.GpsSignalStatus signalStatus = GpsStatusController.GpsSignalStatus.NONE;
    private Paint paint;

    public GpsSignalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    public void setSignalNum(GpsStatusController.GpsSignalStatus signalStatus) {
        this.signalStatus = signalStatus;
        // Asks for both a layout pass and a redraw so that onDraw reruns with the new status.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The measured height is the bottom edge of every bar, and the third bar fills it
        // completely.
        int viewHeight = getMeasuredHeight();
        drawFirstBar(canvas, paint, viewHeight);
        drawSecondBar(canvas, paint, viewHeight);
        drawThirdBar(canvas, paint, viewHeight);
    }

    /**
     * GPS信号条按照从左到右绘制，最左边为第一条
     */
    private void drawFirstBar(Canvas canvas, Paint paint, int viewHeight) {
        paint.setColor(getBarColor(1));
        // A fixed 3 dp tall, whatever the view height.
        canvas.drawRect(0, viewHeight - DisplayUtils.dpToPx(3.0F), barWidth, viewHeight, paint);
    }

    private void drawSecondBar(Canvas canvas, Paint paint, int viewHeight) {
        paint.setColor(getBarColor(2));
        // 5 dp tall and spanning barWidth+spacing to 2*barWidth+spacing; with 3 dp bars and 2 dp
        // gaps that is 5 dp to 8 dp.
        canvas.drawRect(barWidth + spacing, viewHeight - DisplayUtils.dpToPx(5.0F), barWidth * 2 + spacing, viewHeight, paint);
    }

    private void drawThirdBar(Canvas canvas, Paint paint, int viewHeight) {
        paint.setColor(getBarColor(3));
        // Full view height; its right edge, 3*barWidth+2*spacing, is the total width the three
        // bars need.
        canvas.drawRect(barWidth * 2 + spacing * 2, 0, barWidth * 3 + spacing * 2, viewHeight, paint);
    }

    /**
     * Bar index is compared with the status level: LOWEST lights bar 1, MIDDLE lights bars 1 and
     * 2, HIGHEST lights all three, and NONE or any other status lights none. Every unlit bar is
     * white.
     */
    private int getBarColor(int index) {
        int color = Color.parseColor("#7ED321");
        switch (signalStatus) {
            case LOWEST:
                if (index == 1) {
                    return color;
                }
                break;
            case MIDDLE:
                if (index <= 2) {
                    return color;
                }
                break;
            case HIGHEST:
                return color;
            case NONE:
            default:
                break;
        }
        return Color.parseColor("#ffffff");
    }

}
