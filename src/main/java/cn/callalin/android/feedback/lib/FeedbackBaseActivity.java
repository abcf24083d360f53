/*
 * Gives every feedback screen built on BaseTitleActivity the shared feedback title layout.
 */
package cn.callalin.android.feedback.lib;

import cn.callalin.android.ui.framework.activity.BaseTitleActivity;

public abstract class FeedbackBaseActivity extends BaseTitleActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.feedback_base_title_activity;
    }
}
