package cn.callalin.android.feedback.lib.feedbackdetail.presenter;

import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.feedback.lib.feedbackdetail.model.FeedbackDetailContentModel;
import cn.callalin.android.feedback.lib.feedbackdetail.view.FeedbackDetailCommentView;
import cn.callalin.android.ui.framework.mvp.BasePresenter2;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A reply; one without a nickname is the user's own and is labelled 我, as in the list.
 */
public class FeedbackDetailCommentHolder extends BasePresenter2<FeedbackDetailCommentView, FeedbackDetailContentModel> {

    public FeedbackDetailCommentHolder(FeedbackDetailCommentView view) {
        super(view);
    }

    @Override
    public void bindModel(FeedbackDetailContentModel model) {
        view.getName().setText(StringUtils.isEmpty(model.getName()) ? "我" : model.getName());
        view.getContent().setText(model.getText());
        view.getTime().setText(new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA).format(model.getTime()));
    }
}
