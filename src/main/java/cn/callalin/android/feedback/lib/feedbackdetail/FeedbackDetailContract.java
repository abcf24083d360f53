/*
 * Defines the view and presenter pair for the feedback detail screen. The presenter loads the
 * entry and hands it to the view through showDetail. Pages of replies are fetched through
 * getReplyList with a cursor.
 */
package cn.callalin.android.feedback.lib.feedbackdetail;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.feedback.lib.BasePresenter;
import cn.callalin.android.feedback.lib.BaseView;
import cn.callalin.android.feedback.lib.feedbackdetail.model.FeedbackDetailModel;
import cn.callalin.android.feedback.lib.feedbackdetail.model.ReplyBean;

import java.util.List;

public interface FeedbackDetailContract {

    interface FeedbackDetailView<T> extends BaseView {
        void showDetail(FeedbackDetailModel feedback);
    }

    interface Presenter<T extends FeedbackDetailView> extends BasePresenter<T> {
        void loadData();

        /**
         * Returns the replies directly and declares the API exceptions, so the request happens on
         * the calling thread. Android forbids network work on the main thread, so callers must
         * call this from a background thread.
         */
        List<ReplyBean> getReplyList(String cursor) throws InternalException, ApiException, HttpException;
    }
}
