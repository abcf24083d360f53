/*
 * Holds the layout of the feedback dialog activity: a title, a subtitle, a text box, and negative
 * and positive buttons, each found by id once inflation ends. FeedbackPostDialogPresenter fills
 * these widgets and also owns the lifetime of the public progress dialog field.
 */
package cn.callalin.android.feedback.lib.feedbackpostdialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.callalin.android.feedback.lib.R;
import cn.callalin.android.feedback.lib.progress.FeedbackProgressDialog;
import cn.callalin.android.ui.framework.mvp.ViewProvider;

public class FeedbackPostActivityDialogLayoutView extends FrameLayout implements ViewProvider {
    private TextView titleView;

    private TextView subtitleView;

    private TextView negativeBtn;

    private TextView positiveBtn;

    private EditText editText;

    /**
     * Public and null at first. FeedbackPostDialogPresenter creates it on the first submit and
     * reuses it on later ones.
     */
    public FeedbackProgressDialog progressDialog;

    public FeedbackPostActivityDialogLayoutView(Context context) {
        super(context);
    }

    public FeedbackPostActivityDialogLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The widget lookups run only after XML inflation. A view built in code leaves every
        // getter returning null.
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.feedback_post_dialog_title);

        subtitleView = (TextView) findViewById(R.id.feedback_post_dialog_subtitle);

        negativeBtn = (TextView) findViewById(R.id.feedback_post_dialog_negative_btn);

        positiveBtn = (TextView) findViewById(R.id.feedback_post_dialog_positive_btn);

        editText = (EditText) findViewById(R.id.feedback_post_dialog_edittext);
    }

    public TextView getFeedbackPostDialogTitle() {
        return titleView;
    }

    public TextView getFeedbackPostDialogSubtitle() {
        return subtitleView;
    }

    public TextView getFeedbackPostDialogNegativeBtn() {
        return negativeBtn;
    }

    public TextView getFeedbackPostDialogPositiveBtn() {
        return positiveBtn;
    }

    public EditText getFeedbackPostDialogEditText() {
        return editText;
    }

    /**
     * Returns this layout itself, so FeedbackPostDialogPresenter can treat it as its ViewProvider.
     */
    @Override
    public View getView() {
        return this;
    }
}
