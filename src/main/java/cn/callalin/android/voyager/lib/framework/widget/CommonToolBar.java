package cn.callalin.android.voyager.lib.framework.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.callalin.android.voyager.lib.util.DisplayUtils;

/**
 * The common title bar: a back control on the left, the title in the middle, an optional text
 * button on the right and a divider line at the bottom.
 */
public class CommonToolBar extends FrameLayout {
    private final TextView leftIcon;
    private final TextView titleView;
    private final TextView rightTextView;
    private final View bottomLine;

    public CommonToolBar(Context context) {
        this(context, null);
    }

    public CommonToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight(DisplayUtils.dpToPx(48f));
        setBackgroundColor(Color.WHITE);
        leftIcon = addText("〈", Gravity.START | Gravity.CENTER_VERTICAL, 18);
        titleView = addText("", Gravity.CENTER, 17);
        rightTextView = addText("", Gravity.END | Gravity.CENTER_VERTICAL, 15);
        rightTextView.setVisibility(GONE);
        bottomLine = new View(context);
        bottomLine.setBackgroundColor(0xFFE5E5E5);
        addView(bottomLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM));
    }

    private TextView addText(String text, int gravity, int sizeSp) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(0xFF3F414E);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setGravity(Gravity.CENTER);
        int padding = DisplayUtils.dpToPx(16f);
        view.setPadding(padding, 0, padding, 0);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(48f), gravity));
        return view;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setLeftIconClickListener(OnClickListener listener) {
        leftIcon.setOnClickListener(listener);
    }

    public void setRightText(CharSequence text, OnClickListener listener) {
        rightTextView.setText(text);
        rightTextView.setOnClickListener(listener);
        rightTextView.setVisibility(VISIBLE);
    }

    public void setRightButton(CharSequence text, OnClickListener listener) {
        setRightText(text, listener);
    }

    /** An icon in place of the right text button. */
    public void setRightIcon(int iconRes, OnClickListener listener) {
        rightTextView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        setRightText("", listener);
    }

    public void setBottomLineVisibility(int visibility) {
        bottomLine.setVisibility(visibility);
    }
}
