/*
 * Lets the user drag its first child vertically to dismiss it. onInterceptTouchEvent watches moves
 * and takes over the gesture once the vertical travel passes the touch slop, is more than twice
 * the horizontal travel, and goes in an enabled direction. onTouchEvent then translates the
 * content by the finger distance, reports to the DragListener, and fades the background from
 * opaque black toward transparent. On release, either a Scroller settle toward a full screen
 * height, stepped by computeScroll each frame, or a 200 ms animation back to zero takes over.
 * dragging, dragStarted and touchStartY are shared between the three touch paths.
 */
package cn.callalin.android.voyager.lib.framework.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import cn.callalin.android.voyager.lib.util.DisplayUtils;

public class PullDownDismissFrameLayout extends FrameLayout {

    /**
     * 下拉关闭的距离，如果不清楚的话，请不要随意修改
     */
    private int dismissDistance = 0;

    /**
     * 屏幕高度
     */
    private int screenHeight = 0;

    /**
     * 用于处理拖动登处理
     */
    private int activePointerId = -1;

    /**
     * 是否正在滚动
     */
    boolean scrolling = false;
    /**
     * Y点开始位置
     */
    private float interceptDownY;
    /**
     * X轴触摸点开始位置
     */
    private float interceptDownX;

    /**
     * 是否允许上拉关闭
     */
    private boolean pullUpCloseEnabled = false;

    /**
     * 添加下拉关闭控制
     */
    private boolean pullDownCloseEnabled = true;

    /**
     * 被拖动过程中，如果这个参数为真，背景颜色则循序渐变
     */
    private boolean showBackgroundColor = true;

    /**
     * 是否已回调拖动开始
     */
    boolean dragStarted = false;

    /**
     * 轨迹跟踪
     */
    private VelocityTracker velocityTracker;
    /**
     * 滚动事件
     */
    private Scroller scroller;
    /**
     * 最小滑动的像素这个值越小，说明越灵敏
     */
    private int touchSlop;
    /**
     * 最小飞舞速度，就是达到这个速度则认为是一个快速滑动事件
     */
    private int flingVelocityThreshold;

    /**
     * 最大飞动速度，阻止滑动的过快导致显示界面异常
     */
    private int maxFlingVelocity;

    /**
     * Y the drag distance is measured from; onTouchEvent treats 0 as not yet set.
     */
    private int touchStartY = 0;

    /**
     * Set only by onInterceptTouchEvent and cleared on release; while false, onTouchEvent ignores
     * every event.
     */
    private boolean dragging;

    /**
     * A linear mapping, so the interpolated fade progress equals the raw progress.
     */
    private Interpolator linearInterpolator;

    private static final Interpolator easeOutQuint = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            // Quint ease out (decelerating): f(t) = (t - 1)^5 + 1
            float t = input - 1;
            // For input 0.5: t = -0.5, t^5 = -0.03125, so the result is 0.96875, which means most
            // of the settle distance is covered early.
            return t * t * t * t * t + 1;
        }
    };

    /**
     * 被承载的内容视图
     */
    private ViewGroup content;

    /**
     * 动作回调
     */
    private DragListener dragListener;

    public void setPullUpCloseEnable(boolean enable) {
        pullUpCloseEnabled = enable;
    }

    /**
     * With both this and pull-up disabled, onInterceptTouchEvent returns the superclass result and
     * never starts a drag.
     */
    public void setPullDwonCloseEnable(boolean enable) {
        pullDownCloseEnabled = enable;
    }


    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * onDragStart fires once before the first onDragMove of a drag. onDragMove gets the signed
     * pixel distance, positive downward. onDragRelease fires when a Scroller settle finishes.
     * onDismiss fires when the snap-back animation ends, or on a release that cannot settle.
     */
    public interface DragListener {
        void onDragStart();

        void onDragMove(int dragDistance);

        void onDragRelease();

        void onDismiss();
    }

    /**
     * 是否需要显示背景颜色
     */
    public void setShowBackgroundColor(boolean flag) {
        showBackgroundColor = flag;
    }

    public PullDownDismissFrameLayout(Context context) {
        super(context);
        initialize(context);
    }

    public PullDownDismissFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public PullDownDismissFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(21)
    public PullDownDismissFrameLayout(Context context, AttributeSet attrs, int defStyleAttr,
                                      int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    private void initialize(Context context) {
        linearInterpolator = new LinearInterpolator();
        // dismissDistance is 100dp. The fling threshold is 400dp per second, so 800 px/s at
        // density 2. screenHeight is the display height in pixels.
        dismissDistance = DisplayUtils.dpToPx(100);
        scroller = new Scroller(getContext(), easeOutQuint);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        final float density = context.getResources().getDisplayMetrics().density;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        touchSlop = configuration.getScaledPagingTouchSlop();
        flingVelocityThreshold = (int) (400 * density);
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // content is assigned only here, so the layout must be inflated with a ViewGroup as its
        // first child before any drag is handled.
        content = (ViewGroup) getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // The superclass result is the default answer unless a vertical drag is detected below.
        boolean flag = super.onInterceptTouchEvent(ev);
        if (!pullUpCloseEnabled && !pullDownCloseEnabled) {
            return flag;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 记录手指按下的位置
                interceptDownY = ev.getY();
                interceptDownX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // 初始化标志
                if (interceptDownY == 0) {
                    interceptDownY = ev.getY();
                }

                if (interceptDownX == 0) {
                    interceptDownX = ev.getX();
                }

                // 未允许上拉关闭时不拦截上滑，未允许下拉关闭时不拦截下滑
                if (pullUpCloseEnabled || ev.getY() > interceptDownY) {
                    if (pullDownCloseEnabled || ev.getY() < interceptDownY) {
                        float yDifferent = Math.abs(ev.getY() - interceptDownY);
                        float xDifferent = Math.abs(ev.getX() - interceptDownX);
                        // For example, with a slop of 16 a move of 30px down and 10px sideways is
                        // taken over, since 30 > 16 and 30 > 20.
                        if (yDifferent > touchSlop && yDifferent > xDifferent * 2) {
                            flag = true;
                            // Measuring from the point of interception, not the down point, starts
                            // the translation at zero instead of jumping by the slop.
                            touchStartY = (int) ev.getY();
                            dragging = true;

                            // The tracker is obtained once, and the pointer id is taken from the
                            // first pointer. On release it is cleared, not recycled, so later
                            // gestures reuse it.
                            if (velocityTracker == null) {
                                velocityTracker = VelocityTracker.obtain();
                                velocityTracker.addMovement(ev);
                                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                break;
        }

        return flag;
    }

    // Handles the touch events of this layout
    // Here, most of the dragging happens
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) { // If not dragging, don't handle the touch event
            return false;
        }

        // Get the y coordinate of the current touch event
        final int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchStartY == 0) {
                    touchStartY = y;
                }
                velocityTracker.addMovement(event);
                // Positive when the finger is below touchStartY, negative above it.
                final int dragDistance = (int) (event.getY() - touchStartY);
                // Upward drags are ignored unless pull-up is enabled, downward ones unless pull-down
                // is; onDragStart fires once until dragStarted is reset.
                if ((pullUpCloseEnabled || dragDistance >= 0) && (pullDownCloseEnabled || dragDistance <= 0)) {
                    content.setTranslationY(dragDistance);
                    if (dragListener != null) {
                        if (!dragStarted) {
                            dragListener.onDragStart();
                            dragStarted = true;
                        }
                        dragListener.onDragMove(dragDistance);
                    }
                    if (showBackgroundColor) {
                        // Progress is the distance over the screen height, clamped to 0..1. At
                        // 480px on a 1920px screen the ratio is 0.25, giving alpha (int) 191.25 =
                        // 191.
                        final float progress = Math.max(Math.min((float) Math.abs(dragDistance) / screenHeight, 1), 0);
                        this.setBackgroundColor(blendColors(0xFF000000, 0x00000000, linearInterpolator.getInterpolation(progress)));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 未允许上拉关闭且未向下拖动，或未允许下拉关闭且未向上拖动时，直接结束
                if ((pullUpCloseEnabled || event.getY() > touchStartY) && (pullDownCloseEnabled || event.getY() < touchStartY)) {
                    final int dragDistancei = (int) (event.getY() - touchStartY);
                    dragging = false;
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        final int yvel = (int) VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId);
                        // dir is 1 for a downward release and -1 for an upward one or a zero
                        // distance.
                        final int dir = dragDistancei > 0 ? 1 : -1;

                        // Either enough distance, or a downward fling faster than the threshold,
                        // settles the content off screen. Only positive, downward velocity passes
                        // the second test.
                        if (Math.abs(dragDistancei) >= dismissDistance) {
                            // The scroll length is whatever remains to reach a full screen height.
                            // A translation of 300 on a 1920px screen scrolls 1620 more, ending at
                            // 1920, or at -1920 when dir is -1.
                            startSettleScroll(((int) (screenHeight - Math.abs(content.getTranslationY()))), yvel, dir);
                        } else if (yvel > flingVelocityThreshold) {
                            startSettleScroll(((int) (screenHeight - Math.abs(content.getTranslationY()))), yvel, dir);
                        } else {
                            // Below both thresholds, the content animates from its current
                            // translation back to 0 over 200 ms.
                            ValueAnimator valueAnimator = new ValueAnimator();
                            valueAnimator.setDuration(200);
                            valueAnimator.setInterpolator(new AccelerateInterpolator());
                            valueAnimator.setFloatValues(content.getTranslationY(), 0f);
                            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    content.setTranslationY((float) animation.getAnimatedValue());
                                }
                            });

                            valueAnimator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (dragListener != null) {
                                        dragListener.onDismiss();
                                    }
                                    if (showBackgroundColor) {
                                        PullDownDismissFrameLayout.this.setBackgroundColor(0xFF000000);
                                    }
                                    dragStarted = false;
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            valueAnimator.start();
                        }
                        // If the velocityTracker isn't null, it needs to be cleared.
                        if (velocityTracker != null) {
                            // Clearing the tracker keeps samples from this gesture out of the next
                            // one's velocity.
                            velocityTracker.clear();
                        }
                    }
                } else {
                    // A release at the start point or in a disabled direction jumps the content
                    // straight back to 0 without animation.
                    dragging = false;
                    if (velocityTracker != null) {
                        velocityTracker.clear();
                    }
                    content.setTranslationY(0);
                    if (showBackgroundColor) {
                        this.setBackgroundColor(0xFF000000);
                    }
                    if (dragListener != null) {
                        dragListener.onDismiss();
                    }
                    dragStarted = false;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
        }
        // Every event is consumed while dragging, so the rest of the gesture stays with this
        // layout.
        return true;
    }

    // Starts the scrolling animation for the scroller
    private void startSettleScroll(int height, int vel, int dir) {
        final int absYVel = Math.abs(vel);
        int duration = absYVel > 0 ? 4 * Math.round(1000 * Math.abs((float) height / absYVel)) : 200;
        duration = Math.min(duration, 600);
        // The scroll starts from the current translation, so the settle continues where the finger
        // left the content.
        scroller.startScroll(0, (int) content.getTranslationY(), 0, dir * height, duration);
        ViewCompat.postInvalidateOnAnimation(PullDownDismissFrameLayout.this);
    }

    // Here, scrolling happens automatically
    @Override
    public void computeScroll() {
        super.computeScroll();

        // The scrolling flag makes onDragRelease fire only once, and only after at least one frame
        // of a settle has run.
        if (scroller.isFinished() || !scroller.computeScrollOffset()) {
            if (scrolling) {
                if (dragListener != null) {
                    dragListener.onDragRelease();
                }
                dragStarted = false;
            }
            scrolling = false;
            return;
        }

        final int theY = scroller.getCurrY();
        // Set the vertical translation according to the scroller's position
        content.setTranslationY(theY);
        if (showBackgroundColor) {
            final float progress = Math.max(Math.min(Math.abs(content.getTranslationY()) / screenHeight, 1), 0);
            PullDownDismissFrameLayout.this.setBackgroundColor(blendColors(0xFF000000, 0x00000000, linearInterpolator.getInterpolation(progress)));
        }

        ViewCompat.postInvalidateOnAnimation(PullDownDismissFrameLayout.this);

        scrolling = true;
    }

    /**
     * How much of toColor should be mixed over fromColor based on a float ratio
     *
     * @param fromColor 原始颜色
     * @param toColor   即将需要的颜色
     * @param ratio     比例
     * @return 混合后的颜色
     */
    public static int blendColors(int fromColor, int toColor, float ratio) {
        final float inverseRatio = 1f - ratio;
        final float r = (Color.red(toColor) * ratio) + (Color.red(fromColor) * inverseRatio);
        final float g = (Color.green(toColor) * ratio) + (Color.green(fromColor) * inverseRatio);
        final float b = (Color.blue(toColor) * ratio) + (Color.blue(fromColor) * inverseRatio);
        final float a = (Color.alpha(toColor) * ratio) + (Color.alpha(fromColor) * inverseRatio);
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }
}
