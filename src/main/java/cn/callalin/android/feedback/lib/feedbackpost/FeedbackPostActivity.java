/*
 * Hosts the feedback post screen. start packs a PostExtraModel into the intent, and onCreate hands
 * the intent extras to a new PostFragment as its arguments. Activity results are passed on to that
 * fragment so picked images reach its presenter. setRightText adds a top-bar text button that
 * opens the feedback list once an earlier submission has been recorded.
 */
package cn.callalin.android.feedback.lib.feedbackpost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.callalin.android.core.utils.SharedPrefsUtils;
import cn.callalin.android.core.utils.ViewUtils;
import cn.callalin.android.feedback.lib.FeedbackBaseActivity;
import cn.callalin.android.feedback.lib.FeedbackManager;
import cn.callalin.android.feedback.lib.R;
import cn.callalin.android.feedback.lib.feedbackpost.model.PostExtraModel;

public class FeedbackPostActivity extends FeedbackBaseActivity {

    public static String extraModelKey = "extra_model";

    public static void start(Context context, PostExtraModel extraModel) {
        Intent intent = new Intent(context, FeedbackPostActivity.class);
        intent.putExtra(extraModelKey, extraModel);
        // Starting an activity from a non-Activity context, such as an application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is needed because the image picker result is delivered here; the fragment's
        // presenter adds the picks to the grid.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = new PostFragment();
        // The whole extras bundle becomes the arguments, so PostFragment reads the model under
        // extraModelKey.
        fragment.setArguments(getIntent().getExtras());
        showFragment(fragment);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.app_name);
    }

    @Override
    public String getStatName() {
        return "意见反馈";
    }

    private TextView rightTextView;

    public void setRightText(String text) {
        // The view is inflated and added to the top bar only on the first call; later calls just
        // change its text and reset the listener.
        if (rightTextView == null) {
            rightTextView = (TextView) ViewUtils.inflate(this, R.layout.feed_back_right_text);
            getTopBar().addRightView(rightTextView, null);
        }
        rightTextView.setText(text);
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read at click time, so a submission made after the button appeared
                // still counts.
                if (SharedPrefsUtils.getBoolean("_feedback", "hasData", false)) {
                    FeedbackManager.getInstance().openFeedbackList(0L, "");
                }
            }
        });
    }
}
