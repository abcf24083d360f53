/*
 * Shows the feedback form as a dialog-style activity. It reads a PostExtraModel from the starting
 * intent and passes it to FeedbackPostDialogPresenter. When the activity is destroyed before a
 * submit has succeeded, it sends a local cancel broadcast, so listeners hear either DONE, ERROR or
 * cancel.
 */
package cn.callalin.android.feedback.lib.feedbackpostdialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.feedback.lib.R;
import cn.callalin.android.feedback.lib.feedbackpost.model.PostExtraModel;
import cn.callalin.android.ui.framework.activity.BaseActivity;

public class FeedbackPostDialogActivity extends BaseActivity {

    private FeedbackPostDialogPresenter presenter;
    private FeedbackPostActivityDialogLayoutView layoutView;


    public static void start(Context context, PostExtraModel model) {
        Intent intent = new Intent(context, FeedbackPostDialogActivity.class);
        // The model travels as a Serializable extra under "extra_model", which onCreate reads back
        // with the same key.
        intent.putExtra("extra_model", model);
        // 非 Activity 的 context 启动 Activity 需要添加 FLAG_ACTIVITY_NEW_TASK
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This lookup expects the layout from getLayoutId to be in place after super.onCreate.
        // Otherwise layoutView is null and the presenter constructor fails.
        layoutView = (FeedbackPostActivityDialogLayoutView) findViewById(R.id.content_view);
        presenter = new FeedbackPostDialogPresenter(layoutView);
        PostExtraModel extraModel = (PostExtraModel) getIntent().getSerializableExtra("extra_model");
        // A missing extra gives null, and bindModel then returns early, leaving both buttons
        // unwired.
        presenter.bindModel(extraModel);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feedback_post_activity_dialog_layout;
    }

    @Override
    public String getStatName() {
        return "发表意见反馈弹窗";
    }

    @Override
    protected void onDestroy() {
        // The null check covers destruction before onCreate made the presenter. Back, the negative
        // button and a failed submit all leave submitted false and so send the cancel broadcast.
        if (presenter != null && !presenter.isSubmitted()){
            // 取消发表
            Intent intent = new Intent("android.intent.action.feedback.cancel");
            LocalBroadcastManager.getInstance(CallalinConfig.getContext()).sendBroadcast(intent);
        }
        super.onDestroy();
    }
}
