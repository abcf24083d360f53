/*
 * Shows the feedback list screen. On creation it builds a FeedbackListFragment, gives it the
 * intent's extras as arguments and hands it to replaceFragment. The layout, title and statistics
 * name are fixed values.
 */
package cn.callalin.android.feedback.lib.feedbacklist;

import android.os.Bundle;

import cn.callalin.android.feedback.lib.R;
import cn.callalin.android.feedback.lib.feedbacklist.fragment.FeedbackListFragment;
import cn.callalin.android.ui.framework.activity.BaseActivity;

public class FeedbackListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FeedbackListFragment fragment = new FeedbackListFragment();
        // The extras are forwarded unchanged, so the fragment gets the same arguments the activity
        // was started with.
        fragment.setArguments(getIntent().getExtras());
        replaceFragment(fragment);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feedback_base_title_activity;
    }

    @Override
    protected String getTitleText() {
        return "意见反馈";
    }

    @Override
    public String getStatName() {
        return "我的反馈";
    }

}
