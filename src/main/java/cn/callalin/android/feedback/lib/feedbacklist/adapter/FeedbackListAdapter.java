/*
 * Turns FeedbackBean items into list rows. For each row it inflates a FeedbackListItemLayoutView
 * and wraps it in a FeedbackListItemHolder, which binds the item's data. Both factories ignore
 * index, so every row uses the same layout.
 */
package cn.callalin.android.feedback.lib.feedbacklist.adapter;

import android.view.View;
import android.view.ViewGroup;

import cn.callalin.android.feedback.lib.apis.beans.FeedbackBean;
import cn.callalin.android.feedback.lib.feedbacklist.holder.FeedbackListItemHolder;
import cn.callalin.android.feedback.lib.feedbacklist.view.FeedbackListItemLayoutView;
import cn.callalin.android.ui.framework.adapter.BaseListAdapter;
import cn.callalin.android.ui.framework.mvp.BasePresenter2;
import cn.callalin.android.ui.framework.mvp.ViewProvider;

public class FeedbackListAdapter extends BaseListAdapter<FeedbackBean> {

    @Override
    protected ViewProvider newView(ViewGroup parent, int index) {
        return FeedbackListItemLayoutView.inflate(parent);
    }

    @Override
    protected BasePresenter2 newPresenter(View view, int index) {
        // The cast assumes the view came from newView; any other view type throws
        // ClassCastException.
        return new FeedbackListItemHolder((FeedbackListItemLayoutView) view);
    }

}
