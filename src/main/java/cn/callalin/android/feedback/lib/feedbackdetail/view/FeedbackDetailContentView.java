package cn.callalin.android.feedback.lib.feedbackdetail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.feedback.lib.R;
import cn.callalin.android.ui.framework.mvp.ViewProvider;

/**
 * The detail row with the feedback's own text and time.
 */
public class FeedbackDetailContentView extends LinearLayout implements ViewProvider {
    private TextView content;
    private TextView time;

    public FeedbackDetailContentView(Context context) {
        super(context);
    }

    public FeedbackDetailContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static FeedbackDetailContentView newView(ViewGroup parent) {
        return (FeedbackDetailContentView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feedback_detail_content_item, parent, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = (TextView) findViewById(R.id.feedback_detail_content);
        time = (TextView) findViewById(R.id.feedback_detail_time);
    }

    public TextView getContent() {
        return content;
    }

    public TextView getTime() {
        return time;
    }

    @Override
    public View getView() {
        return this;
    }
}
