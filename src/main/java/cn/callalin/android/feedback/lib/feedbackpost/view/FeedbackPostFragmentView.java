/*
 * Holds the root scroll view of the feedback posting screen. When inflated from XML, it looks up
 * its child widgets by id and builds a loading dialog, then exposes them through getters so a
 * presenter can fill and wire them. It holds no behaviour beyond this lookup and dialog setup.
 */
package cn.callalin.android.feedback.lib.feedbackpost.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.callalin.android.feedback.lib.R;
import cn.callalin.android.feedback.lib.progress.FeedbackProgressDialog;
import cn.callalin.android.ui.framework.mvp.ViewProvider;

public class FeedbackPostFragmentView extends ScrollView implements ViewProvider {

    /**
     * This is a stub, so its layout is not inflated by this class. Whoever needs the error-type
     * section must inflate it.
     */
    private ViewStub errorTypeStub;

    private RelativeLayout contactLayout;

    private TextView labelView;

    private TextView contentTitleView;

    private TextView textCountView;

    /**
     * The photo grid that a PhotoGridPresenter fills. It sits inside this scroll view, which is
     * why that presenter turns off the grid's own nested scrolling.
     */
    private PhotoGridView imageLayout;

    private TextView imageCountView;

    private TextView submitButton;

    private FrameLayout contentFragment;

    private EditText adviceEdit;

    private EditText contactEdit;

    private TextView bottomText;

    /**
     * Public and never assigned here, so it stays null unless outside code sets it.
     */
    public TextView errorTypeText;

    private FeedbackProgressDialog progressDialog;

    public FeedbackPostFragmentView(Context context) {
        // A view built in code never gets onFinishInflate, so every child field here stays null
        // and each getter returns null.
        super(context);
    }

    public FeedbackPostFragmentView(Context context, AttributeSet attrs) {
        // XML inflation goes through this constructor, and after the children are added,
        // onFinishInflate fills the fields.
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Each cast has to match the widget type declared in the layout, or inflation fails with a
     * ClassCastException. An id missing from the layout leaves its field null.
     */
    private void initViews() {
        errorTypeStub = (ViewStub) findViewById(R.id.feedback_post_error_type_stub);
        contactLayout = (RelativeLayout) findViewById(R.id.feedback_post_rl_contact);
        labelView = (TextView) findViewById(R.id.label);
        contentTitleView = (TextView) findViewById(R.id.feedback_post_content_title);
        textCountView = (TextView) findViewById(R.id.feedback_post_text_count);
        imageLayout = (PhotoGridView) findViewById(R.id.feedback_post_image_layout);
        imageCountView = (TextView) findViewById(R.id.feedback_post_image_count);
        submitButton = (TextView) findViewById(R.id.feedback_post_submit_btn);
        contentFragment = (FrameLayout) findViewById(R.id.feedback_post_fragment_content);
        adviceEdit = (EditText) findViewById(R.id.feedback_post_advice_et);
        contactEdit = (EditText) findViewById(R.id.feedback_post_contact_et);
        bottomText = (TextView) findViewById(R.id.tv_bottom);
        // A single dialog is made per inflated view, so showing and hiding it from the presenter
        // always acts on the same instance.
        progressDialog = new FeedbackProgressDialog(getContext());
        progressDialog.setMessage(getContext().getString(R.string.feedback_post_loading_dialog_text));
        // With cancelling turned off, neither the back key nor an outside touch can dismiss the
        // dialog. Only an explicit dismiss closes it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public View getView() {
        // Returns the view itself, so a presenter can work with this class as its ViewProvider.
        return this;
    }

    public ViewStub getFeedbackPostErrorTypeStub() {
        return errorTypeStub;
    }

    public RelativeLayout getFeedbackPostRlContact() {
        return contactLayout;
    }

    public TextView getLabel() {
        return labelView;
    }

    public TextView getFeedbackPostContentTitle() {
        return contentTitleView;
    }

    public TextView getFeedbackPostTextCount() {
        return textCountView;
    }

    public PhotoGridView getFeedbackPostImageLayout() {
        return imageLayout;
    }

    public TextView getFeedbackPostImageCount() {
        return imageCountView;
    }

    public TextView getFeedbackPostSubmitBtn() {
        return submitButton;
    }

    public FrameLayout getFeedbackPostFragmentContent() {
        return contentFragment;
    }

    public EditText getFeedbackPostAdviceEdt() {
        return adviceEdit;
    }

    public EditText getFeedbackPostContactEdt() {
        return contactEdit;
    }

    public FeedbackProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public TextView getTvBottom() {
        return bottomText;
    }


}
