/*
 * Lets the user pan and zoom an image behind a crop box and reports the chosen region as
 * normalized rectangles. Every gesture edits one shared Matrix: pinch and double tap scale it, a
 * drag moves it, and clampTranslation then keeps the image covering the box inset by marginX and
 * marginY before setImageMatrix shows it. fitImage, run on each layout, picks the smallest
 * covering scale, derives the double-tap and maximum scales from it, and places the optional
 * ImageROI.
 */
package cn.callalin.android.voyager.lib.business.video.edit.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

import cn.callalin.android.voyager.lib.util.DisplayUtils;
import cn.callalin.android.voyager.lib.business.video.template.ImageROI;

public class VideoClipImageView extends AppCompatImageView implements ScaleGestureDetector.OnScaleGestureListener,
        View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    private static final String TAG = VideoClipImageView.class.getSimpleName();

    /**
     * Pointer count of the previous event; set to 0 after UP or CANCEL so the next touch resets
     * the drag baseline.
     */
    private int lastPointerCount;

    private float lastCenterX;
    private float lastCenterY;

    private int touchSlop;
    private boolean dragging;

    /**
     * Static, so shared by every instance; fitImage overwrites it with minScale * 4, and
     * doubleTapScale with minScale * 2.
     */
    public static float maxScale = 4.0f;
    private static float doubleTapScale = 2.0f;
    /**
     * Gates both pinch and double-tap zoom; false by default.
     */
    private boolean zoomEnabled;

    /**
     * Smallest scale that still covers the crop box; set by fitImage.
     */
    private float minScale = 1.0f;
    /**
     * Blocks new double taps until the running ZoomAnimator lands.
     */
    private boolean animating;

    private final float[] matrixValues = new float[9];

    private ScaleGestureDetector scaleDetector = null;
    private GestureDetector gestureDetector;
    private final Matrix imageMatrix = new Matrix();

    /**
     * Crop box insets in pixels from the view edges.
     */
    private int marginX;
    private int marginY;

    private int cropWidth;
    private int cropHeight;

    /**
     * Region to show first, in fractions of the drawable's size; null leaves the image centered.
     */
    private ImageROI roi = null;

    private Drawable fittedDrawable = null;

    public VideoClipImageView(Context context) {
        this(context, null);
    }

    /**
     * 双击放大/缩小手势
     */
    private class ZoomAnimator implements Runnable {
        private float targetScale;
        private float focusX;
        private float focusY;
        private float zoomStep;

        /**
         * Direction is fixed here from the current scale: each frame multiplies by 1.07 or by
         * 0.93.
         */
        public ZoomAnimator(float targetScale, float focusX, float focusY) {
            this.targetScale = targetScale;
            this.focusX = focusX;
            this.focusY = focusY;

            if (getScale() < targetScale) {
                zoomStep = 1.07f;
            } else {
                zoomStep = 0.93f;
            }
        }

        @Override
        public void run() {
            //缩放
            imageMatrix.postScale(zoomStep, zoomStep, focusX, focusY);
            //平移
            clampTranslation();
            //设置矩阵
            setImageMatrix(imageMatrix);

            //获得缩放值
            float scale = getScale();
            //如果继续缩放
            if ((zoomStep > 1.0f && scale < targetScale)
                    || (zoomStep < 1.0f && targetScale < scale)) {
                // About one frame at 60 Hz; doubling the scale takes eleven frames, since 1.07^11
                // ≈ 2.105.
                postDelayed(this, 16);
            } else {
                //缩小比例
                float cale = (targetScale / scale);
                // Corrects the last frame's overshoot to land exactly on the target, e.g. 2.0 /
                // 2.105 ≈ 0.950.
                imageMatrix.postScale(cale, cale, focusX, focusY);

                //平移
                clampTranslation();
                //设置矩阵
                setImageMatrix(imageMatrix);

                //结束
                animating = false;
            }

        }
    }

    public VideoClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView applies the image matrix only in MATRIX mode.
        setScaleType(ScaleType.MATRIX);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Returning false lets the tap fall through to scaling and dragging in onTouch.
                if (!zoomEnabled) {
                    return false;
                }

                // A double tap during an animation is swallowed, so two animators never edit the
                // matrix at once.
                if (!animating) {
                    float x = e.getX();
                    float y = e.getY();

                    if (getScale() < doubleTapScale) {
                        postDelayed(new ZoomAnimator(doubleTapScale, x, y), 16);
                        animating = true;
                    } else {
                        postDelayed(new ZoomAnimator(minScale, x, y), 16);
                        animating = true;
                    }

                }

                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, this);
        setOnTouchListener(this);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (zoomEnabled) {
            float scale = getScale();
            float scaleFactor = detector.getScaleFactor();

            if (getDrawable() != null) {
                // Clamps the result to [minScale, maxScale]; e.g. at scale 3.8 with max 4, a
                // factor of 1.1 becomes 4 / 3.8 ≈ 1.053.
                if ((scale < maxScale && scaleFactor > 1f)
                        || (scale > minScale && scaleFactor < 1f)) {

                    //边界管制
                    if (scaleFactor * scale < minScale) {
                        scaleFactor = minScale / scale;
                    }

                    if (scaleFactor * scale > maxScale) {
                        scaleFactor = maxScale / scale;
                    }

                    imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                    clampTranslation();
                    setImageMatrix(imageMatrix);
                }
            }
        }
        // Returning true makes the detector reset its factor, so ignored movement is dropped, not
        // accumulated.
        return true;
    }

    /**
     * 获得图片经矩阵变换后的区域
     */
    private RectF getMatrixRectF() {
        Matrix matrix = imageMatrix;
        RectF rectF = new RectF();
        Drawable drawable = getDrawable();

        if (drawable != null) {
            // Without a drawable the rect stays empty at 0,0.
            rectF.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rectF);
        }

        return rectF;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the double-tap callback returns true, so a handled double tap skips the rest.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        scaleDetector.onTouchEvent(event);

        float x = 0;
        float y = 0;

        int pointerCount = event.getPointerCount();

        // The centroid of all pointers drives the pan.
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }

        x /= pointerCount;
        y /= pointerCount;

        // Adding or lifting a finger makes the centroid jump; resetting the baseline keeps that
        // jump from panning the image.
        if (pointerCount != lastPointerCount) {
            dragging = false;
            lastCenterX = x;
            lastCenterY = y;
        }

        lastPointerCount = pointerCount;

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastCenterX;
                float dy = y - lastCenterY;

                if (!dragging) {
                    // Dragging starts once one MOVE step moves the centroid at least touchSlop
                    // pixels, and lasts until the pointer count changes.
                    dragging = exceedsTouchSlop(dx, dy);
                }

                if (dragging) {
                    if (getDrawable() != null) {
                        RectF rectF = getMatrixRectF();
                        // On an axis where the image fits inside the box, panning on that axis is
                        // dropped.
                        if (rectF.width() <= getWidth() - marginX * 2) {
                            dx = 0;
                        }

                        if (rectF.height() <= getHeight() - marginY * 2) {
                            dy = 0;
                        }

                        imageMatrix.postTranslate(dx, dy);
                        clampTranslation();
                        setImageMatrix(imageMatrix);
                    }
                }

                lastCenterX = x;
                lastCenterY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastPointerCount = 0;
                break;
        }

        // Consumes every event so the whole gesture stream arrives here.
        return true;
    }

    public final float getScale() {
        imageMatrix.getValues(matrixValues);
        // The x scale alone suffices: every transform here scales uniformly and none rotates.
        return matrixValues[Matrix.MSCALE_X];
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // Runs on every layout pass, but only fits a drawable that has not been fitted yet, so
        // the user's zoom and pan survive other layouts.
        if (getDrawable() != fittedDrawable) {
            fitImage();
        }
    }

    //图片适应宽高
    private void fitImage() {
        Drawable d = getDrawable();

        if (d != null) {
            fittedDrawable = d;
            int width = getWidth();
            int height = getHeight();

            int dWidth = d.getIntrinsicWidth();
            int dHeight = d.getIntrinsicHeight();

            float minScale;
            // Picks the scale that covers the box: a 1000x500 image in a 1080x1920 view with no
            // margins has ratio 2 > 0.5625, so scale = 1920 / 500 = 3.84.
            if (dWidth * 1.0d / dHeight > (getWidth() * 1.0f - marginX * 2) * 1.0d / (getHeight() * 1.0f - marginY * 2)) {
                minScale = (getHeight() * 1.0f - marginY * 2) / dHeight;
            } else {
                minScale = (getWidth() * 1.0f - marginX * 2) / dWidth;
            }

            this.minScale = minScale;
            doubleTapScale = minScale * 2;
            maxScale = minScale * 4;

            //初始化缩放比例
            float scale = minScale;
            // Integer division centers the unscaled image; scaling about the view center keeps it
            // centered.
            int dx = (width - dWidth) / 2;
            int dy = (height - dHeight) / 2;

            imageMatrix.setTranslate(0, 0);
            imageMatrix.postTranslate(dx, dy);
            imageMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);

            // 根据推荐的roi信息来更改上面的参数
            if (roi != null) {
                float realWidth = dWidth * scale;
                float realHeight = dHeight * scale;
                // With cropWidth 1080, moveX = (3840 - 1080) / 2 = 1380, and ROI left 0.25 gives
                // 960 px, for a net shift of +420, so image x 960 meets the left edge of a box
                // centered in the view.
                float moveX = (realWidth - cropWidth) / 2.0f;
                float moveY = (realHeight - cropHeight) / 2.0f;

                float roiLeftPixel = roi.getLeft() * dWidth * scale;
                float roiTopPixel = roi.getTop() * dHeight * scale;
                imageMatrix.postTranslate(moveX - roiLeftPixel, moveY - roiTopPixel);
            }

            clampTranslation();
            setImageMatrix(imageMatrix);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The frame is already set, so sizes are current; this refits on every layout, resetting
        // zoom and pan.
        fitImage();
        super.onLayout(changed, left, top, right, bottom);
    }

    //平移
    private void clampTranslation() {
        RectF rectF = getMatrixRectF();

        float deltaX = 0f;
        float deltaY = 0f;

        int width = getWidth();
        int height = getHeight();

        //允许一定的float误差范围
        double errorRange = 0.01;
        // The 0.01 tolerance absorbs float rounding when the image exactly fills the box; a
        // narrower image gets no correction on that axis.
        if (rectF.width() + errorRange >= width - marginX * 2) {
            if (rectF.left > marginX) {
                deltaX = -rectF.left + marginX;
            }

            if (rectF.right < width - marginX) {
                deltaX = width - marginX - rectF.right;
            }
        }

        if (rectF.height() + errorRange >= height - marginY * 2) {
            if (rectF.top > marginY) {
                deltaY = -rectF.top + marginY;
            }

            if (rectF.bottom < height - marginY) {
                deltaY = height - marginY - rectF.bottom;
            }
        }

        // Only the matrix changes; callers then call setImageMatrix.
        imageMatrix.postTranslate(deltaX, deltaY);
    }

    private boolean exceedsTouchSlop(float dx, float dy) {
        return (Math.sqrt(dx * dx + dy * dy) >= touchSlop);
    }

    /**
     * 设置裁剪区域
     */
    public void setCropArea(int width, int height, int marginX, int marginY, ImageROI roi) {
        // Only stores values; fitImage reads them at the next layout.
        this.cropWidth = width;
        this.cropHeight = height;
        this.marginX = marginX;
        this.marginY = marginY;
        this.roi = roi;
    }

    /**
     * 获得图片相对与缩放后图片的ROIs
     */
    public ImageROI[] getRois(boolean isLandscape) {

        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }

        int dWidth = d.getIntrinsicWidth();
        int dHeight = d.getIntrinsicHeight();

        //裁切区域
        RectF clipRectF = getMatrixRectF();
        // After clamping, the image's left is at or left of marginX, so this is the box's offset
        // into the scaled image; left -960 with marginX 0 gives 960.
        clipRectF.left = Math.abs(clipRectF.left - marginX);
        clipRectF.right = clipRectF.left + cropWidth;

        clipRectF.top = Math.abs(clipRectF.top - marginY);
        clipRectF.bottom = clipRectF.top + cropHeight;

        //目标区域
        RectF targetRect = new RectF(clipRectF);

        int marginX;
        int marginY;
        // These locals shadow the fields: the target is the clip inset by 20 and 36 dp, swapped by
        // orientation.
        if (isLandscape) {
            marginX = DisplayUtils.dpToPx(20.0f);
            marginY = DisplayUtils.dpToPx(36.0f);
        } else {
            marginX = DisplayUtils.dpToPx(36.0f);
            marginY = DisplayUtils.dpToPx(20.0f);
        }

        targetRect.left = targetRect.left + marginX;
        targetRect.right = targetRect.right - marginX;
        targetRect.top = targetRect.top + marginY;
        targetRect.bottom = targetRect.bottom - marginY;

        // Divides by the size at minScale, not the current scale; in the example, 960 / 3840 =
        // 0.25 and 2040 / 3840 = 0.53125.
        float width = dWidth * minScale;
        float height = dHeight * minScale;

        //裁切区域
        clipRectF.left = clipRectF.left / width;
        clipRectF.right = clipRectF.right / width;
        clipRectF.top = clipRectF.top / height;
        clipRectF.bottom = clipRectF.bottom / height;

        //目标区域
        targetRect.left = targetRect.left / width;
        targetRect.right = targetRect.right / width;
        targetRect.top = targetRect.top / height;
        targetRect.bottom = targetRect.bottom / height;

        // Clip rectangle first, inset target second.
        return new ImageROI[]{ImageROI.coverFromRectF(clipRectF), ImageROI.coverFromRectF(targetRect)};
    }
}
