package cn.callalin.android.feedback.lib.feedbackdetail.presenter;

import cn.callalin.android.feedback.lib.feedbackdetail.model.FeedbackDetailContentModel;
import cn.callalin.android.feedback.lib.feedbackdetail.view.FeedbackDetailContentView;
import cn.callalin.android.ui.framework.mvp.BasePresenter2;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class FeedbackDetailContentHolder extends BasePresenter2<FeedbackDetailContentView, FeedbackDetailContentModel> {

    public FeedbackDetailContentHolder(FeedbackDetailContentView view) {
        super(view);
    }

    @Override
    public void bindModel(FeedbackDetailContentModel model) {
        view.getContent().setText(model.getText());
        view.getTime().setText(new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA).format(model.getTime()));
    }
}
