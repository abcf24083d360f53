package cn.callalin.android.feedback.lib.feedbackdetail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.callalin.android.feedback.lib.R;
import cn.callalin.android.ui.framework.mvp.ViewProvider;

/**
 * The line between the feedback and its replies.
 */
public class FeedbackDetailDividerView extends FrameLayout implements ViewProvider {

    public FeedbackDetailDividerView(Context context) {
        super(context);
    }

    public FeedbackDetailDividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static FeedbackDetailDividerView newView(ViewGroup parent) {
        return (FeedbackDetailDividerView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feedback_detail_divider_item, parent, false);
    }

    @Override
    public View getView() {
        return this;
    }
}
