package cn.callalin.android.feedback.lib.feedbackdetail.presenter;

import cn.callalin.android.feedback.lib.feedbackdetail.model.FeedbackDetailContentModel;
import cn.callalin.android.feedback.lib.feedbackdetail.view.FeedbackDetailPicView;
import cn.callalin.android.ui.framework.mvp.BasePresenter2;

public class FeedbackDetailPicHolder extends BasePresenter2<FeedbackDetailPicView, FeedbackDetailContentModel> {

    public FeedbackDetailPicHolder(FeedbackDetailPicView view) {
        super(view);
    }

    @Override
    public void bindModel(FeedbackDetailContentModel model) {
        view.getPic().displayUrl(model.getImageUrl(), 0);
    }
}
