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
 * The detail row of one reply: who wrote it, what and when.
 */
public class FeedbackDetailCommentView extends LinearLayout implements ViewProvider {
    private TextView name;
    private TextView content;
    private TextView time;

    public FeedbackDetailCommentView(Context context) {
        super(context);
    }

    public FeedbackDetailCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static FeedbackDetailCommentView newView(ViewGroup parent) {
        return (FeedbackDetailCommentView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feedback_detail_comment_item, parent, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        name = (TextView) findViewById(R.id.feedback_detail_comment_name);
        content = (TextView) findViewById(R.id.feedback_detail_comment_content);
        time = (TextView) findViewById(R.id.feedback_detail_comment_time);
    }

    public TextView getName() {
        return name;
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
