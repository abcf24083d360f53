package cn.callalin.android.voyager.lib.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.voyager.lib.util.DisplayUtils;

/**
 * The error, no-data and login-needed state of a page: an icon, a tip and an optional button. Its
 * type tells the page which retry to run when it is clicked.
 */
public class ErrorViewContainer extends LinearLayout {

    public enum ErrorType {
        ERROR, NO_NETWORK, NO_DATA, NEED_LOGIN
    }

    private ErrorType errorType = ErrorType.ERROR;
    private final ImageView iconView;
    private final TextView tipView;
    private final TextView buttonView;

    public ErrorViewContainer(Context context) {
        this(context, null);
    }

    public ErrorViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(DisplayUtils.dpToPx(120f), DisplayUtils.dpToPx(120f)));
        tipView = new TextView(context);
        tipView.setTextColor(0xFF8A8C99);
        tipView.setGravity(Gravity.CENTER);
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        buttonView = new TextView(context);
        buttonView.setTextColor(0xFFFFFFFF);
        buttonView.setBackgroundColor(0xFF166DF0);
        int padding = DisplayUtils.dpToPx(12f);
        buttonView.setPadding(padding * 2, padding, padding * 2, padding);
        buttonView.setVisibility(GONE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = padding;
        addView(buttonView, params);
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public void setErrorType(ErrorType errorType) {
        this.errorType = errorType;
    }

    public void showIconTip(String tip, int iconRes) {
        iconView.setImageResource(iconRes);
        iconView.setVisibility(VISIBLE);
        tipView.setText(tip);
        buttonView.setVisibility(GONE);
    }

    /** The icon and tip; a click anywhere on the view goes to the listener. */
    public void showIconTipClick(String tip, int iconRes, OnClickListener listener) {
        showIconTip(tip, iconRes);
        setOnClickListener(listener);
    }

    /** The icon, the tip and a button; a click on the view runs the retry for the type. */
    public void showIconTipButton(int iconRes, String tip, String button) {
        showIconTip(tip, iconRes);
        buttonView.setText(button);
        buttonView.setVisibility(VISIBLE);
        buttonView.setClickable(false);
    }

    public void setNoData(String tip, int iconRes) {
        setErrorType(ErrorType.NO_DATA);
        showIconTip(tip, iconRes);
    }

    /** Only the tip. */
    public void set(String tip) {
        iconView.setVisibility(GONE);
        tipView.setText(tip);
        buttonView.setVisibility(GONE);
    }
}
