/*
 * Guesses whether the soft keyboard is shown from changes in this layout's height and reports each
 * change to a single optional listener.
 */
package cn.callalin.android.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class InputMethodLinearLayout extends LinearLayout {

    private OnSizeChangeListener listener;

    public InputMethodLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputMethodLinearLayout(Context context) {
        super(context);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The old height is 0 on the first layout, so the initial sizing is not reported.
        if (oldh != 0) {
            // For example, 1800 to 1100 reports the keyboard shown and 1100 to 1800 reports it
            // hidden. A change in width alone reports nothing.
            if (oldh > h) {//虚拟键盘被弹出
                if (listener != null) {
                    listener.onKeyboardShown();
                }
            } else if (oldh < h) {  //虚拟键盘隐藏
                if (listener != null) {
                    listener.onKeyboardHidden();
                }
            }
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }


    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
        this.listener = listener;
    }

    public interface OnSizeChangeListener {

        void onKeyboardShown();

        void onKeyboardHidden();

    }

}
