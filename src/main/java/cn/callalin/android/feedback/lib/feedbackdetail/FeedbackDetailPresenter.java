/*
 * Drives the feedback detail screen for one feedback id. loadData runs the detail request in the
 * background through AsyncRunner and passes the result to the attached view. getReplyList runs a
 * reply-page request on the calling thread. The id is read each time a request is built, so setId
 * affects later requests only. setView must come before a detail load finishes, since delivery
 * calls the view with no null check.
 */
package cn.callalin.android.feedback.lib.feedbackdetail;

import cn.callalin.android.core.api.callback.AsyncRunner;
import cn.callalin.android.core.api.callback.WeakRefCallback;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.feedback.lib.apis.FeedbackDetailApi;
import cn.callalin.android.feedback.lib.apis.ReplyListApi;
import cn.callalin.android.feedback.lib.feedbackdetail.model.FeedbackDetailModel;
import cn.callalin.android.feedback.lib.feedbackdetail.model.ReplyBean;

import java.io.Serializable;
import java.util.List;

public class FeedbackDetailPresenter implements FeedbackDetailContract.Presenter<FeedbackDetailContract.FeedbackDetailView>, Serializable {
    private long id;
    private FeedbackDetailContract.FeedbackDetailView view;

    public FeedbackDetailPresenter(long id) {
        this.id = id;
    }

    /**
     * resume and pause do nothing here.
     */
    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void setView(FeedbackDetailContract.FeedbackDetailView view) {
        this.view = view;
    }

    @Override
    public void loadData() {
        // The task reads id when its fetch runs, not when it is scheduled.
        AsyncRunner.execute(new LoadDetailTask(this));
    }


    @Override
    public List<ReplyBean> getReplyList(String cursor) throws InternalException, ApiException, HttpException {
        ReplyListApi replyListApi = new ReplyListApi();
        replyListApi.setFeedbackId(id);
        replyListApi.setCursor(cursor);
        return replyListApi.fetchReplies();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * An inner class, so it can read the presenter's id and view fields. The presenter itself is
     * handed to the WeakRefCallback constructor.
     */
    private class LoadDetailTask extends WeakRefCallback {
        public LoadDetailTask(FeedbackDetailPresenter feedbackDetailPresenter) {
            super(feedbackDetailPresenter);
        }

        @Override
        public Object doInBackground() throws Exception {
            return fetchDetail();
        }

        @Override
        public void onSuccess(Object o) {
            // The cast relies on doInBackground returning the FeedbackDetailModel from
            // fetchDetail.
            deliverDetail((FeedbackDetailModel) o);
        }

        public FeedbackDetailModel fetchDetail() throws InternalException, ApiException, HttpException {
            FeedbackDetailApi feedbackDetailApi = new FeedbackDetailApi();
            feedbackDetailApi.setFeedbackId(id);
            return feedbackDetailApi.fetchDetail();
        }

        public void deliverDetail(FeedbackDetailModel detail) {
            // view is read at delivery time, so the view attached most recently gets the result.
            view.showDetail(detail);
        }
    }
}
