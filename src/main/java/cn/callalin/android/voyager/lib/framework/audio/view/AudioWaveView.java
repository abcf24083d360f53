/*
 * Animates ripples: circles that grow from an inner to an outer radius around the view centre
 * while fading out, with a fixed bitmap drawn on top. While running, a self-reposting runnable
 * adds a circle every spawnInterval ms. onDraw draws each circle younger than duration and drops
 * older ones. While any circles remain, it schedules another frame 10 ms later. Attaching to a
 * window starts spawning and detaching stops it, after which the remaining circles play out and
 * drawing ends.
 */
package cn.callalin.android.voyager.lib.framework.audio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import cn.callalin.android.voyager.lib.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AudioWaveView extends View {

    private float maxRadiusRate = 1.0f, maxRadius;
    private float initialRadius;
    private long duration = 2000;
    private Bitmap bitmap;
    private long lastSpawnTime;
    private int spawnInterval = 600;
    /**
     * Once setMaxRadius is called, size changes no longer recompute maxRadius or initialRadius.
     */
    private boolean maxRadiusSet;
    private boolean running;
    private Interpolator interpolator = new LinearInterpolator();

    private List<Circle> circles = new ArrayList<>();
    private Paint paint;
    private RectF bounds = new RectF();

    private Runnable spawnRunnable = new Runnable() {
        @Override
        public void run() {
            if (running) {
                spawnCircle();
                // The chain ends when a run finds running false. A stop followed quickly by start
                // can leave two chains; spawnCircle's time check keeps them from doubling circles.
                postDelayed(spawnRunnable, spawnInterval);
            }
        }
    };

    public AudioWaveView(Context context) {
        this(context, null);
    }

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.vyg__FF3140));
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vyg__audio_wave_bg);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!maxRadiusSet) {
            // For a 240x240 view, maxRadius = 120 and initialRadius = 240 * 0.4 * 56 / 120 = 44.8.
            maxRadius = Math.min(w, h) * maxRadiusRate / 2f;
            initialRadius = Math.min(w, h) * 0.4f * 56 / 120;
        }
        // bounds
        float normalWaveWidth = getWidth() * 0.5f;
        // The bitmap box is square and sized from the width alone: with width 240, bound = 56,
        // giving a 112 px box centred in the view.
        float bound = normalWaveWidth * 56 / 120;
        bounds.left = getWidth() / 2 - bound;
        bounds.top = getHeight() / 2 - bound;
        bounds.right = getWidth() / 2 + bound;
        bounds.bottom = getHeight() / 2 + bound;
    }

    public void setMaxRadiusRate(float maxRadiusRate) {
        // Takes effect only at the next size change, and only if setMaxRadius was never called.
        this.maxRadiusRate = maxRadiusRate;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    public void start() {
        // The guard keeps repeated start calls from launching a second spawn chain.
        if (!running) {
            running = true;
            spawnRunnable.run();
        }
    }

    public void stop() {
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Iterator<Circle> iterator = circles.iterator(); iterator.hasNext(); ) {
            Circle circle = iterator.next();
            // Only circles younger than duration are drawn, so the percent used by Circle stays
            // below 1.
            if (System.currentTimeMillis() - circle.startTime < duration) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setAlpha(circle.getAlpha());
                canvas.drawCircle(getWidth() / 2, getHeight() / 2,
                        circle.getRadius(),
                        paint);
            } else {
                iterator.remove();
            }
        }
        // Keeps redrawing while circles exist; once the last one expires, frames stop until a new
        // spawn invalidates.
        if (circles.size() > 0) {
            postInvalidateDelayed(10);
        }
        // Drawn after the circles so the bitmap sits above them.
        canvas.drawBitmap(bitmap, null, bounds, null);
    }

    public void setInitialRadius(float initialRadius) {
        this.initialRadius = initialRadius;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMaxRadius(float maxRadius) {
        this.maxRadius = maxRadius;
        this.maxRadiusSet = true;
    }

    /**
     * Sets the milliseconds between spawns, so a larger value spawns circles less often.
     */
    public void setSpeed(int spawnInterval) {
        this.spawnInterval = spawnInterval;
    }

    private class Circle {

        private long startTime = System.currentTimeMillis();

        public int getAlpha() {
            float percent = (System.currentTimeMillis() - startTime) * 1.0f / duration;
            // With the linear default and duration 2000, at 1000 ms the percent is 0.5, so alpha =
            // (int) 127.5 = 127.
            return (int) (255 * (1 - interpolator.getInterpolation(percent)));
        }

        public float getRadius() {
            float percent = (System.currentTimeMillis() - startTime) * 1.0f / duration;
            float radius = maxRadius - initialRadius;
            // At the same point, the radius is 44.8 + 0.5 * (120 - 44.8) = 82.4.
            return initialRadius + interpolator.getInterpolation(percent) * radius;
        }

    }

    private void spawnCircle() {
        long now = System.currentTimeMillis();
        // Skips a spawn if one happened less than spawnInterval ago.
        if (now - lastSpawnTime >= spawnInterval) {
            Circle circle = new Circle();
            circles.add(circle);
            invalidate();
            lastSpawnTime = now;
        }
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        // A null interpolator falls back to linear timing.
        if (this.interpolator == null) {
            this.interpolator = new LinearInterpolator();
        }
    }
}
