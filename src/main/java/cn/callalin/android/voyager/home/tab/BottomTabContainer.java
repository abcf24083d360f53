/*
 * A LinearLayout that, on every measure pass, builds a small upward-pointing triangle centred on
 * its top edge, once as a closed fill path and once as an open stroke path. The triangle's width
 * and height come from dimension resources. The fill colour is white and the stroke colour is the
 * divider colour, both read once in init(). Drawing is left to the LinearLayout's own onDraw.
 */
package cn.callalin.android.voyager.home.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.callalin.android.voyager.R;
import cn.callalin.android.voyager.lib.util.DisplayUtils;

class BottomTabContainer extends LinearLayout {

    private Paint paint;
    private Path fillPath;
    private Path strokePath;
    private int fillColor;
    private int strokeColor;
    private int dividerColor;
    /**
     * Pixel shift added to every point's y so the whole triangle sits one pixel lower.
     */
    private int yOffset = 1;
    private int triangleWidth;
    private int triangleHeight;

    public BottomTabContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 必须在会调用draw()方法的View
        setWillNotDraw(false);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        triangleWidth = DisplayUtils.dimenToPx(R.dimen.vyg__home_bottom_tab_triangle_width);
        triangleHeight = DisplayUtils.dimenToPx(R.dimen.vyg__home_bottom_tab_triangle_height);
        dividerColor = ContextCompat.getColor(getContext(), R.color.vyg__divider_line_color);
        // The stroke deliberately reuses the divider colour, so the triangle's edges match the
        // divider line.
        strokeColor = dividerColor;
        fillColor = ContextCompat.getColor(getContext(), R.color.vyg__white);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both paths are rebuilt from scratch here, so they always match the latest measured
        // width.
        fillPath = new Path();
        // The +0.5f rounds to the nearest pixel for non-negative widths; with width 1080 and
        // triangleWidth 40, p1X = (1040 / 2 + 0.5) = 520, p2X = 540 and p3X = 560.
        int p1X = (int) ((getMeasuredWidth() - triangleWidth) / 2f + 0.5f);
        int p1Y = triangleHeight + yOffset;
        int p2X = (int) (getMeasuredWidth() / 2f + 0.5f);
        // The apex sits 2dp below the top while both base corners sit triangleHeight down, so the
        // point faces upward.
        int p2Y = DisplayUtils.dpToPx(2) + yOffset;
        int p3X = (int) ((getMeasuredWidth() + triangleWidth) / 2f + 0.5f);
        int p3Y = triangleHeight + yOffset;
        fillPath.moveTo(p1X, p1Y);  // 把绘图位置移动到 P1 点
        fillPath.lineTo(p2X, p2Y);  // 从 P1 绘图到 P2 点
        fillPath.lineTo(p3X, p3Y);  // 从 P2 绘图到 P3 点
        fillPath.close();           // 把 P3 封闭到 P1 点
        // Left unclosed, so a stroke of this path draws only the two slanted sides and never the
        // base.
        strokePath = new Path();
        strokePath.moveTo(p1X, p1Y);
        strokePath.lineTo(p2X, p2Y);
        strokePath.lineTo(p3X, p3Y);
    }

    /**
     * onDraw()会在draw()内部调用
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
