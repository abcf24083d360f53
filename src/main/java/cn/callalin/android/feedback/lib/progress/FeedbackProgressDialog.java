/*
 * Progress dialog that tints its spinner with the feedback color once the standard layout has been
 * created.
 */
package cn.callalin.android.feedback.lib.progress;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.ProgressBar;

import cn.callalin.android.feedback.lib.R;

public class FeedbackProgressDialog extends ProgressDialog {
    public FeedbackProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The spinner exists only after super.onCreate has inflated the layout. The null check
        // covers layouts that lack the standard progress id.
        ProgressBar mProgress = (ProgressBar) findViewById(android.R.id.progress);
        int categoryColor = getContext().getResources().getColor(R.color.feedback_post_progress_dialog_color);
        if (mProgress != null) {
            // SRC_ATOP keeps the drawable's shape and transparency while drawing it in the given
            // color.
            mProgress.getIndeterminateDrawable().setColorFilter(categoryColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

}
