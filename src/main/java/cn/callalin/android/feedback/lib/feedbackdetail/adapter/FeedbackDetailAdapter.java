/*
 * Backs the feedback detail list with four kinds of row, chosen by each model's type code. The
 * adapter reports getType as the view type, builds the matching view, and pairs that view with a
 * holder that binds the data. dataList is inherited from BaseMvpAdapter.
 */
package cn.callalin.android.feedback.lib.feedbackdetail.adapter;

import android.view.View;
import android.view.ViewGroup;

import cn.callalin.android.feedback.lib.feedbackdetail.model.FeedbackDetailContentModel;
import cn.callalin.android.feedback.lib.feedbackdetail.presenter.FeedbackDetailCommentHolder;
import cn.callalin.android.feedback.lib.feedbackdetail.presenter.FeedbackDetailContentHolder;
import cn.callalin.android.feedback.lib.feedbackdetail.presenter.FeedbackDetailPicHolder;
import cn.callalin.android.feedback.lib.feedbackdetail.view.FeedbackDetailCommentView;
import cn.callalin.android.feedback.lib.feedbackdetail.view.FeedbackDetailContentView;
import cn.callalin.android.feedback.lib.feedbackdetail.view.FeedbackDetailDividerView;
import cn.callalin.android.feedback.lib.feedbackdetail.view.FeedbackDetailPicView;
import cn.callalin.android.ui.framework.adapter.BaseMvpAdapter;
import cn.callalin.android.ui.framework.mvp.BasePresenter2;
import cn.callalin.android.ui.framework.mvp.ViewProvider;

public class FeedbackDetailAdapter extends BaseMvpAdapter<FeedbackDetailContentModel> {

    @Override
    public int getItemViewType(int position) {
        // The type is stored on each FeedbackDetailContentModel, so the order and mix of rows are
        // decided when the list is built.
        return dataList.get(position).getType();
    }

    // 0: 内容, 1: 图片, 2: 评论, 3: 分隔线
    @Override
    protected ViewProvider createItemView(ViewGroup parent, int viewType) {
        // For example, a model with type 1 gets a FeedbackDetailPicView. Any code outside 0 to 3
        // gives null.
        switch (viewType) {
            case 0:
                return FeedbackDetailContentView.newView(parent);
            case 1:
                return FeedbackDetailPicView.newView(parent);
            case 2:
                return FeedbackDetailCommentView.newView(parent);
            case 3:
                return FeedbackDetailDividerView.newView(parent);
        }
        return null;
    }

    @Override
    protected BasePresenter2 createHolder(View itemView, int viewType) {
        // Each cast matches the view created for the same code in createItemView. Divider rows
        // (type 3) and unknown codes get null here.
        switch (viewType) {
            case 0:
                return new FeedbackDetailContentHolder((FeedbackDetailContentView) itemView);
            case 1:
                return new FeedbackDetailPicHolder((FeedbackDetailPicView) itemView);
            case 2:
                return new FeedbackDetailCommentHolder((FeedbackDetailCommentView) itemView);
        }
        return null;
    }

}
