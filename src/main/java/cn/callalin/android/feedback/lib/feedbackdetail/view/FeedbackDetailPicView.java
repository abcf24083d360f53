package cn.callalin.android.feedback.lib.feedbackdetail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.callalin.android.feedback.lib.R;
import cn.callalin.android.image.view.CallalinImageView;
import cn.callalin.android.ui.framework.mvp.ViewProvider;

/**
 * The detail row of one photo of the feedback.
 */
public class FeedbackDetailPicView extends FrameLayout implements ViewProvider {
    private CallalinImageView pic;

    public FeedbackDetailPicView(Context context) {
        super(context);
    }

    public FeedbackDetailPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static FeedbackDetailPicView newView(ViewGroup parent) {
        return (FeedbackDetailPicView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feedback_detail_pic_item, parent, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pic = (CallalinImageView) findViewById(R.id.feedback_detail_pic);
    }

    public CallalinImageView getPic() {
        return pic;
    }

    @Override
    public View getView() {
        return this;
    }
}
