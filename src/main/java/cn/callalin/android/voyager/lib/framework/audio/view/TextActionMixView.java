/*
 * A compound press control that inflates a layout holding a SectorProgressView, an icon and a
 * text. It passes touches to a GestureDetector that reports taps and long presses to an
 * ActionCallback. After a long press, it watches the finger against a hit area widened by 20 dp on
 * each side and 60 dp above. It reports onOutside or onInside each time the finger crosses that
 * edge. On lift or cancel, it calls onCancel if the finger ended outside, otherwise onRelease.
 * Progress setters and the drain animation are forwarded to the sector view.
 */
package cn.callalin.android.voyager.lib.framework.audio.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.util.DisplayUtils;

public class TextActionMixView extends FrameLayout {

    private SectorProgressView progressView;
    private ImageView iconView;
    private TextView textView;
    private GestureDetector gestureDetector;
    /**
     * Set by the detector's long press and reset at each new touch down; it gates the move and
     * lift handling below.
     */
    private boolean longPressed;
    /**
     * Whether the finger was last seen outside the widened area during the current long press.
     */
    private boolean outside;
    private ActionCallback callback;
    private int topMargin;
    private int sideMargin;

    public TextActionMixView(Context context) {
        super(context);
        initView();
    }

    public TextActionMixView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TextActionMixView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(21)
    public TextActionMixView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        topMargin = DisplayUtils.dpToPx(60f);
        sideMargin = DisplayUtils.dpToPx(20f);
        LayoutInflater.from(getContext()).inflate(R.layout.vyg__audio_action_mix_view, this);
        progressView = (SectorProgressView) findViewById(R.id.sector_progress);
        iconView = (ImageView) findViewById(R.id.image);
        textView = (TextView) findViewById(R.id.text);
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener(){

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (callback != null) {
                    callback.onClick();
                }
                // A confirmed single tap clears the long-press state.
                longPressed = false;
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                longPressed = true;
                if (callback != null) {
                    callback.onLongPress();
                }
            }

            @Override
            public boolean onDown(MotionEvent e) {
                longPressed = false;
                outside = false;
                // Returning true claims the gesture so later move and up events reach this view.
                return true;
            }
        });
    }

    public void setImageResource(int resId) {
        iconView.setImageResource(resId);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextAlpha(float alpha) {
        textView.setAlpha(alpha);
    }

    public void setSectorCallback(SectorProgressView.DismissCallback callback) {
        progressView.setDismissCallback(callback);
    }

    public void startProgress() {
        progressView.startAnimation();
    }

    public void setProgressVisible(boolean visible) {
        // INVISIBLE keeps the sector's layout space, so the icon and text don't shift.
        progressView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setProgress(int progress) {
        progressView.setProgress(progress);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_MASK drops the pointer index bits so multi-touch actions compare correctly.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                if (longPressed) {
                    boolean isOutside = isOutside(event);
                    // Callbacks fire only when the finger crosses the edge, not on each move; the
                    // last line stores the latest state either way.
                    if (isOutside && !outside) {
                        outside = true;
                        if (callback != null) {
                            callback.onOutside();
                        }
                    } else if (!isOutside && outside) {
                        outside = false;
                        if (callback != null) {
                            callback.onInside();
                        }
                    } else {
                        outside = false;
                    }
                    outside = isOutside;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a long press produces cancel or release; ordinary taps are reported through
                // onSingleTapConfirmed instead.
                if (callback != null && longPressed) {
                    if (outside) {
                        callback.onCancel();
                    } else {
                        callback.onRelease();
                    }
                }
                break;
        }
        return gestureDetector.onTouchEvent(event);
    }

    private boolean isOutside(MotionEvent event) {
        boolean isOutside = false;
        final int[] location = new int[2];
        getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        float evX = event.getRawX();
        float evY = event.getRawY();
        // Uses screen coordinates on both sides. For a 200x80 view at (100, 500), inside spans x
        // 80 to 320 and y 440 to 580, with no extra margin below.
        if (evX < x - sideMargin || evX > x + getWidth() + sideMargin || evY < y - topMargin || evY > y + getHeight()) {
             isOutside = true;
        }
        // Each check is logged only in debuggable builds.
        if (CallalinConfig.isDebuggable()) {
            LogUtils.error("RECORD_TAG", "isOutside = " + isOutside + " , x = " + evX + " , y = " + evY + " , left = " + x + " , top = " + y + " , right = " + (x + getWidth()) + " , bottom = " + (y + getHeight()));
        }
        return isOutside;
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    public interface ActionCallback {
        public void onClick();

        public void onLongPress();

        public void onCancel();

        public void onRelease();

        public void onOutside();

        public void onInside();
    }
}
