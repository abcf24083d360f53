/*
 * Hosts the feedback detail screen. It creates a FeedbackDetailFragment, passes the launching
 * intent's extras to it as arguments, and installs it through the base activity's content-fragment
 * slot with a fixed title.
 */
package cn.callalin.android.feedback.lib.feedbackdetail;

import android.os.Bundle;

import cn.callalin.android.feedback.lib.FeedbackBaseActivity;
import cn.callalin.android.feedback.lib.feedbackdetail.fragment.FeedbackDetailFragment;

/**
 * 反馈回复详情
 */
public class FeedbackDetailActivity extends FeedbackBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FeedbackDetailFragment fragment = new FeedbackDetailFragment();
        // getExtras returns null when the intent carries no extras, and the fragment then gets
        // null arguments.
        fragment.setArguments(getIntent().getExtras());
        setContentFragment(fragment);
    }

    @Override
    protected String getTitleText() {
        return "问题详情";
    }
}
