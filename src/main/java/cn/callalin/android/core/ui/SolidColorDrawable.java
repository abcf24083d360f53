/*
 * Drawable that fills one colour over a rectangle as wide as the screen and as tall as the status
 * bar.
 */
package cn.callalin.android.core.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import cn.callalin.android.core.utils.DeviceUtils;
import cn.callalin.android.core.utils.FileUtils;

public class SolidColorDrawable extends Drawable {
    private Paint paint;

    public SolidColorDrawable(int color) {
        paint = new Paint();
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        // The rectangle starts at the origin and ignores getBounds, so the drawable's own bounds
        // have no effect.
        canvas.drawRect(0, 0, FileUtils.getDisplayMetrics().widthPixels, DeviceUtils.getStatusBarHeight(), paint);
    }

    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter cf) {}

    @Override
    public int getOpacity() {
        return 0;
    }
}
