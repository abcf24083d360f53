/*
 * Drives the feedback dialog. It fills the texts from DialogUIParam, caps the input at 500
 * characters, checks that it is not empty, and submits through a background task. The task holds
 * the presenter only weakly, so when the presenter is collected first the UI callbacks are
 * skipped. Results go out as local broadcasts: DONE after a success, ERROR after a failure. The
 * submitted flag is read by FeedbackPostDialogActivity.onDestroy to decide whether to broadcast a
 * cancel.
 */
package cn.callalin.android.feedback.lib.feedbackpostdialog;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import cn.callalin.android.core.api.callback.AsyncRunner;
import cn.callalin.android.core.api.callback.WeakRefCallback;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.SharedPrefsUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.feedback.lib.R;
import cn.callalin.android.feedback.lib.apis.CreateFeedbackApi;
import cn.callalin.android.feedback.lib.progress.FeedbackProgressDialog;
import cn.callalin.android.feedback.lib.feedbackpost.model.PostExtraModel;
import cn.callalin.android.feedback.lib.utils.DialogUIParam;
import cn.callalin.android.ui.framework.mvp.BasePresenter2;

public class FeedbackPostDialogPresenter extends BasePresenter2<FeedbackPostActivityDialogLayoutView, PostExtraModel> {
    private boolean submitted = false;
    private DialogUIParam uiParam;

    public FeedbackPostDialogPresenter(FeedbackPostActivityDialogLayoutView view) {
        super(view);
        uiParam = new DialogUIParam(view.getContext());
    }

    @Override
    public void bindModel(final PostExtraModel model) {
        if (model == null) {
            return;
        }
        // The title and button labels are replaced only when DialogUIParam supplies non-empty
        // text, so the layout's own text stays otherwise. The subtitle and hint are always set.
        if (StringUtils.isNotEmpty(uiParam.getTitle())) {
            view.getFeedbackPostDialogTitle().setText(uiParam.getTitle());
        }
        if (StringUtils.isNotEmpty(uiParam.getPositiveBtnStr())) {
            view.getFeedbackPostDialogPositiveBtn().setText(uiParam.getPositiveBtnStr());
        }
        if (StringUtils.isNotEmpty(uiParam.getNegativeBtnStr())) {
            view.getFeedbackPostDialogNegativeBtn().setText(uiParam.getNegativeBtnStr());
        }
        view.getFeedbackPostDialogSubtitle().setText(uiParam.getSubTitle());
        view.getFeedbackPostDialogEditText().setHint(uiParam.getHint());
        view.getFeedbackPostDialogNegativeBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing with submitted still false makes the activity's onDestroy send the
                // cancel broadcast.
                CallalinConfig.getCurrentActivity().finish();
            }
        });
        view.getFeedbackPostDialogPositiveBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback(model);
            }
        });
        view.getFeedbackPostDialogEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Over 500 characters, the text is cut to its first 500. Example: pasting 520
                // keeps characters 0 to 499. setText calls this watcher again, but the length is
                // then exactly 500, so the check stops there.
                if (view.getFeedbackPostDialogEditText().getText().length() > 500) {
                    ToastUtils.showToast(view.getContext().getString(R.string.feedback_post_dialog_text_toolong_error_info));
                    String advice = view.getFeedbackPostDialogEditText().getText().toString().substring(0, 500);
                    view.getFeedbackPostDialogEditText().setText(advice);
                }
            }
        });
    }

    private void submitFeedback(PostExtraModel model) {
        final String advice = view.getFeedbackPostDialogEditText().getText().toString();
        if (!validateAdvice(advice)) {
            return;
        }
        // Made lazily on the first submit and kept on the view, so retries reuse the same dialog.
        if (this.view.progressDialog == null) {
            this.view.progressDialog = new FeedbackProgressDialog(view.getContext());
            this.view.progressDialog.setCanceledOnTouchOutside(false);
            this.view.progressDialog.setMessage(view.getContext().getString(R.string.feedback_post_loading_dialog_text));
        }
        this.view.progressDialog.show();
        SubmitTask task = new SubmitTask(this, model);
        task.advice = advice;
        // The contact field of the request receives this fixed string, not anything the user
        // typed.
        task.deviceId = "00000000";
        // The API call runs in doInBackground, and its outcome arrives in SubmitTask's onSuccess
        // or onError.
        AsyncRunner.execute(task);
    }

    private boolean validateAdvice(String advice) {
        boolean check = !StringUtils.isEmpty(advice);
        if (!check) {
            ToastUtils.showToast(view.getContext().getString(R.string.feedback_post_dialog_advice_error_info));
        }
        return check;
    }

    void onSubmitSuccess() {
        // Set before finish so that the activity's onDestroy, which checks this flag, skips the
        // cancel broadcast.
        submitted = true;
        if (!CallalinConfig.getCurrentActivity().isFinishing()
                && view.progressDialog != null
                && view.progressDialog.isShowing()) {
            // The dismiss is skipped when the activity is already finishing, and also when no
            // dialog exists or it is not showing.
            view.progressDialog.dismiss();
        }
        CallalinConfig.getCurrentActivity().finish();
        // Records a "hasData" flag under "_feedback" before telling listeners that posting is
        // done.
        SharedPrefsUtils.putBoolean("_feedback", "hasData", true);
        LocalBroadcastManager.getInstance(CallalinConfig.getContext()).sendBroadcast(new Intent("android.intent.action.feedback.DONE"));
    }

    void onSubmitFailure() {
        if (!CallalinConfig.getCurrentActivity().isFinishing()
                && view.progressDialog != null
                && view.progressDialog.isShowing()) {
            view.progressDialog.dismiss();
        }
        // Staying false lets the user tap submit again, and if the dialog is closed instead, the
        // cancel broadcast still goes out.
        submitted = false;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    /**
     * Static and holding the presenter through WeakRefCallback, so pending network work does not
     * keep the presenter and its views alive.
     */
    private static class SubmitTask extends WeakRefCallback<FeedbackPostDialogPresenter, Boolean> {
        private PostExtraModel extraModel;
        private String advice;
        private String deviceId;

        public SubmitTask(FeedbackPostDialogPresenter presenter, PostExtraModel model) {
            super(presenter);
            this.extraModel = model;
        }

        @Override
        public Boolean doInBackground() throws Exception {
            CreateFeedbackApi createFeedbackApi = new CreateFeedbackApi();
            createFeedbackApi.setApplication(extraModel.getApplication());
            createFeedbackApi.setCategory(extraModel.getCategory());
            createFeedbackApi.setContent(advice);
            createFeedbackApi.setContact(deviceId);
            createFeedbackApi.setDataId(extraModel.getDataId());
            createFeedbackApi.setOtherInfo(extraModel.getOtherInfo());
            return createFeedbackApi.createFeedback();
        }

        @Override
        public void onSuccess(Boolean success) {
            // Both false and null count as failure and go through onError, so the UI is reset and
            // an ERROR broadcast goes out.
            if (!Boolean.TRUE.equals(success)) {
                onError(new Exception("Feedback was not accepted"));
                return;
            }
            FeedbackPostDialogPresenter presenter = getReferent();
            if (presenter != null) {
                presenter.onSubmitSuccess();
            }
        }

        @Override
        public void onError(Exception e) {
            // If the presenter has already been collected, the UI reset is skipped, but the ERROR
            // broadcast below is still sent.
            FeedbackPostDialogPresenter presenter = getReferent();
            if (presenter != null) {
                presenter.onSubmitFailure();
            }
            LocalBroadcastManager.getInstance(CallalinConfig.getContext())
                    .sendBroadcast(new Intent("android.intent.action.feedback.ERROR"));
        }
    }

}
